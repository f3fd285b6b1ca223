package com.ixtavan.ei.common.base

/**
 * Marks a screen whose content sits in a StateLayoutManager.
 */
interface IStatusLayout
