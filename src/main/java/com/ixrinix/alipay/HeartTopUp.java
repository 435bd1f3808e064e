package com.ixrinix.alipay;

/**
 * A coin ("heart") recharge entry. Only named as the element type of an unused list in
 * DecorDetail; it has no members because nothing reads or writes one.
 */
public class HeartTopUp {
}
