package app.net.bean;

public class Statistics {

    public void setTitle(String title) {
    }

    public void setLabel(String label) {
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setLevel(int level) {
    }

    public void setFlags(int flags) {
    }

    /**
     * Starts at 0 until setCount is called.
     */
    private int count;

    public int getCount() {
        return count;
    }

    /**
     * Public as well as exposed through getTime, so it can be written without calling setTime.
     */
    public long time;

    public long getTime() {
        return time;
    }

}
