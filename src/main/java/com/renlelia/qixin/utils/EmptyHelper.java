/*
 * Declares a public class that has no fields or methods.
 */
package com.renlelia.qixin.utils;

public class EmptyHelper {
}
