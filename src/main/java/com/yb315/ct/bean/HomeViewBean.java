/*
 * Declares no fields or methods, so it only provides a type.
 */
package com.yb315.ct.bean;

public class HomeViewBean {
}
