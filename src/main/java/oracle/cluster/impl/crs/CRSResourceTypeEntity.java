package oracle.cluster.impl.crs;

import java.util.Map;

import oracle.cluster.crs.CRSException;
import oracle.cluster.impl.crs.cops.EntityOperations;

/**
 * A resource type or resource group type. Its attributes are TYPE_NAME, BASE_TYPE and the
 * attributes its resources have, with their defaults (inherited ones included). A type of this
 * library's schema that is not registered still shows the schema's definition, so that it can
 * be registered again from its attributes.
 */
public class CRSResourceTypeEntity extends CRSEntity {

    CRSResourceTypeEntity(Type type, String name, EntityOperations ops) {
        super(type, name, ops);
    }

    @Override
    Map<String, String> read() throws CRSException {
        // Only unregistered types fall back to the schema definition. A registered type is always
        // read from the CRS.
        if (!m_ops.isRegistered(kind(), m_name)) {
            Map<String, String> def = m_type == Type.ResourceType ? ResourceType.definition(m_name)
                                                                 : ResourceGroupType.definition(m_name);
            // A name outside this library's schema has no definition, so it goes through
            // super.read() like any entity.
            if (def != null) {
                // Both NAME and the type attribute are set to the type's own name.
                def.put(ResourceLiterals.NAME.name(), m_name);
                def.put(ResourceLiterals.TYPE_ATTR.toString(), m_name);
                return def;
            }
        }
        return super.read();
    }
}
