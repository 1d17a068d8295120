package com.jalnelix.hotline.mPojoClasses;

/**
 * A phone-book contact. FetchContacts declares a list of these and reads nothing from it.
 */
public class Contact_Model {
}
