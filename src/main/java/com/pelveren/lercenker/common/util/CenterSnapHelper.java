package com.pelveren.lercenker.common.util;

import androidx.recyclerview.widget.LinearSnapHelper;

/**
 * Snaps the item nearest the centre of the mode list to the centre (attaching it again to the same
 * list does nothing).
 */
public class CenterSnapHelper extends LinearSnapHelper {
}
