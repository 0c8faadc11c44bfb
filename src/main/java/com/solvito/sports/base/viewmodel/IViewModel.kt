/*
 * Empty marker interface with no members for view-model types.
 */
package com.solvito.sports.base.viewmodel

interface IViewModel
