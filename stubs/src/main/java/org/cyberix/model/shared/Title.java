// Stand-in for the billing platform: a title of courtesy, such as Mr or Mrs.
package org.cyberix.model.shared;

import javax.persistence.Entity;
import javax.persistence.Table;

import org.cyberix.model.BusinessEntity;

@Entity
@Table(name = "adm_title")
public class Title extends BusinessEntity {
}
