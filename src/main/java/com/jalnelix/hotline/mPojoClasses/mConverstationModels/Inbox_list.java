package com.jalnelix.hotline.mPojoClasses.mConverstationModels;

/**
 * One inbox entry of ConverstationModel. Nothing reads its contents.
 */
public class Inbox_list {
}
