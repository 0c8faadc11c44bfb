/*
 * Wraps a list of any element type in a single field named list.
 */
package com.solvito.sports.data.service

data class DataList<Data>(
    val list: List<Data>,
)
