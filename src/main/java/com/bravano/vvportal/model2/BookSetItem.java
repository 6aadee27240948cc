/*
 * Marker interface that adds nothing to Serializable, so each implementer is serializable.
 */
package com.bravano.vvportal.model2;

import java.io.Serializable;

public interface BookSetItem extends Serializable {
}
