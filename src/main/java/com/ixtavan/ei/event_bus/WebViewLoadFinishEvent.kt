/*
 * Event-bus message class with no fields, so its type alone is the signal.
 */
package com.ixtavan.ei.event_bus

class WebViewLoadFinishEvent()
