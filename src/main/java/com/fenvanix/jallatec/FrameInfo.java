/*
 * Empty class with no fields or methods, so its instances carry no state.
 */
package com.fenvanix.jallatec;

public class FrameInfo {
}
