/*
 * Event-bus message that carries only an integer type code.
 */
package com.ixtavan.ei.event_bus

class CommonBusEvent(val type:Int)
