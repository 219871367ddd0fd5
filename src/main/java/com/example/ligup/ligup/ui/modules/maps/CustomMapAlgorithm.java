package com.example.ligup.ligup.ui.modules.maps;

import com.google.maps.android.clustering.algo.NonHierarchicalDistanceBasedAlgorithm;

/**
 * The map's clustering: items close together at the current zoom form one cluster.
 */
class CustomMapAlgorithm extends NonHierarchicalDistanceBasedAlgorithm<CustomMapClusterItem> {
}
