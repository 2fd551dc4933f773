/*
 * Empty serializable type that declares no fields or methods.
 */
package com.mitara.pro.pay;

import java.io.Serializable;

public class WXPayBus implements Serializable {

}
