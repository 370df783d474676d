/*
 * Empty class with no fields or methods, so it carries no data.
 */
package com.telnetia.app.billing.event;

public class NewPurchase {
}
