/*
 * Field-less event whose type alone is the signal, since instances carry no data.
 */
package com.telnetia.app.models.event;

public class UpdateSelectedLiveTopic {
}
