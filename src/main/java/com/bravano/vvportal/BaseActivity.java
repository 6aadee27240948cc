package com.bravano.vvportal;

import androidx.fragment.app.FragmentActivity;

public class BaseActivity extends FragmentActivity {
}
