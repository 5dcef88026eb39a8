/*
 * Stand-in for the GetJar SDK (billing), which can't be had here.
 */
package com.getjar.sdk;

public class User {
}
