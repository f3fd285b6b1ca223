/*
 * Declares an empty class with no fields, methods or constructor parameters.
 */
package com.ixtavan.maodou.extern_course.data

class EmptyDataHolder
