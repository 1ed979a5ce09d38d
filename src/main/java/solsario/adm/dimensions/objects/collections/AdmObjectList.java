package solsario.adm.dimensions.objects.collections;

import java.util.List;

/**
 * A list of AdmObjects, such as the objects of one WithAttrs.Query.
 */
public interface AdmObjectList extends List {
}
