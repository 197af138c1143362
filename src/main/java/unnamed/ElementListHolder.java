/*
 * Optional list that Simple XML fills from inline repeated elements, with no wrapping parent
 * element.
 */
package unnamed;

import java.util.List;

import org.simpleframework.xml.ElementList;

public final class ElementListHolder {

    @ElementList(required = false, inline = true)
    private List<Object> list;

    public ElementListHolder() {
        super();
    }
}
