/*
 * Marker interface with no members, implemented by InjectionActivity.
 */
package com.solvito.sports.base.view

interface IView
