package com.bravano.vvportal.activity;

import android.os.Bundle;

import cn.touchv.abgsSD1.R;

import com.bravano.vvportal.BaseActivity;

public class BookStoreActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book_store);
    }
}
