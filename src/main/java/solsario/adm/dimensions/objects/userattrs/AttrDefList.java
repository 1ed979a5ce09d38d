package solsario.adm.dimensions.objects.userattrs;

import java.util.Vector;

/**
 * The valid values of a user-defined attribute, a list of Attribute (AttributeDefinition.getValidSet).
 */
public class AttrDefList extends Vector {
}
