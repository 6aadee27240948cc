package com.bravano.vvportal.record;

import java.io.Serializable;

public class BookRecord implements Serializable {
}
