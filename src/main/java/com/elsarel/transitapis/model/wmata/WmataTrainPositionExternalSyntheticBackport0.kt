/*
 * Declares an empty class with no members, state or behaviour.
 */
package com.elsarel.transitapis.model.wmata

class WmataTrainPositionExternalSyntheticBackport0
