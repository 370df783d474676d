/*
 * Field-less event: an instance carries no data beyond its type.
 */
package com.telnetia.app.models.event;

public class RefreshSettings {
}
