/*
 * Three visit states used as marks on update operations during topological sorting.
 */
package com.nornetec.chops.engine.impl;

enum TopologicalSortMarker {
    TEMPORARY,
    PERMANENT,
    NONE
}
