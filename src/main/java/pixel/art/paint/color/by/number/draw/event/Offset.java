package pixel.art.paint.color.by.number.draw.event;

public class Offset {
    /**
     * The -1 default for row never survives, because the only constructor overwrites it.
     */
    public int row=-1, column;

    public Offset(int row, int column) {
        this.row = row;
        this.column = column;
    }
}
