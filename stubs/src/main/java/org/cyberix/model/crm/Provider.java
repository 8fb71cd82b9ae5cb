// Stand-in for the billing platform: the provider, the one company that runs the platform, and its settings as custom fields.
package org.cyberix.model.crm;

import javax.persistence.Entity;
import javax.persistence.Table;

import org.cyberix.model.BusinessEntity;

@Entity
@Table(name = "crm_provider")
public class Provider extends BusinessEntity {
}
