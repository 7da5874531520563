/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.dorvorix.notification.lockscreen.service;

class Placeholder {
}
