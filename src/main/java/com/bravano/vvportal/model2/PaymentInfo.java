package com.bravano.vvportal.model2;

import java.io.Serializable;

public class PaymentInfo implements Serializable {
}
