/*
 * Empty class that only declares Java serialization support and has no fields.
 */
package com.priveria.shc.http;

import java.io.Serializable;

public class SerializableCookie implements Serializable {
}
