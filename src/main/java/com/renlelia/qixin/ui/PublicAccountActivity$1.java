/*
 * Declares an empty package-private class with no fields, constructors or methods.
 */
package com.renlelia.qixin.ui;

class PublicAccountActivity$1 {
}
