/*
 * Empty class with no state, so all its instances are interchangeable.
 */
package com.ixtavan.ei.user

class VisitorLoginEvent
