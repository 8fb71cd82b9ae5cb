// Stand-in for the billing platform: the period in which a custom field value holds; later periods sort after.
package org.cyberix.model.crm.custom;

import java.util.Comparator;
import java.util.Date;

import com.fasterxml.jackson.annotation.JsonProperty;

public class DatePeriod implements Comparable<DatePeriod> {

    @JsonProperty("from")
    private Date from;
    @JsonProperty("to")
    private Date to;

    public DatePeriod() {
    }

    public DatePeriod(Date from, Date to) {
        this.from = from;
        this.to = to;
    }

    @Override
    public int compareTo(DatePeriod other) {
        return Comparator.comparing((DatePeriod period) -> period.from, Comparator.nullsFirst(Comparator.<Date> naturalOrder())).compare(this, other);
    }
}
