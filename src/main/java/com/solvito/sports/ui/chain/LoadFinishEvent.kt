/*
 * Signals that the web page has finished loading, so pull-to-refresh can stop.
 */
package com.solvito.sports.ui.chain

class LoadFinishEvent
