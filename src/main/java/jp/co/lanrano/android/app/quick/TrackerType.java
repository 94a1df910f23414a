/*
 * Three tracker kinds as plain enum constants, with no fields or behaviour.
 */
package jp.co.lanrano.android.app.quick;

public enum TrackerType {
    APP_TRACKER, GLOBAL_TRACKER, ECOMMERCE_TRACKER;

}
