/*
 * Declares an interface that has no members, so it defines no calls.
 */
package com.baijiahulian.maodou.module_network.api

interface LevelApi {
}
