/*
 * Pairs a long id and a name with a DataSeries, which starts as a new empty series and can be
 * replaced.
 */
package unnamed;

public class SeriesEntry {

    private DataSeries data = new DataSeries();
    long id = -1;

    String name =  "";

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public DataSeries getData() {
        return data;
    }

    public void setData(DataSeries data) {
        this.data = data;
    }

}
