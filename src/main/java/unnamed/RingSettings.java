/*
 * Maps four string fields to XML attributes of the same names through Simple XML's @Attribute
 * annotation.
 */
package unnamed;

import org.simpleframework.xml.Attribute;

public final class RingSettings
{
    @Attribute
    private String ringDTMF;
    @Attribute
    private String ringTimeDelay;
    @Attribute
    private String ringTimeInDTMF;
    @Attribute
    private String ringsTotal;
}
