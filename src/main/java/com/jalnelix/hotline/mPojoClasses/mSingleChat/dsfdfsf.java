/*
 * An empty class with no fields or methods, so it holds no state.
 */
package com.jalnelix.hotline.mPojoClasses.mSingleChat;

public class dsfdfsf {
}
