/*
 * Reporter-to-BillingManager message; type 3 carries a server status in value, type 5 none.
 */
package pixel.art.paint.color.by.number.draw.refresh;

public class StatusEvent {
    public int type = 0;
    public int value = 0;

    public StatusEvent(int type, int value) {
        this.type = type;
        this.value = value;
    }

    public StatusEvent(int type) {
        this.type = type;
    }
}
