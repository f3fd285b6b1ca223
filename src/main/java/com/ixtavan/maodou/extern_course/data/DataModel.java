/*
 * A marker interface with no members; its implementers become Serializable through it.
 */
package com.ixtavan.maodou.extern_course.data;

import java.io.Serializable;

public interface DataModel extends Serializable {
}
