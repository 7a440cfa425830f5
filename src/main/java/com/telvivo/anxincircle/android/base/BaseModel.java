package com.telvivo.anxincircle.android.base;

import java.io.Serializable;

/**
 * Marker for the beans of the app; they travel as Serializable intent extras.
 */
public interface BaseModel extends Serializable {
}
