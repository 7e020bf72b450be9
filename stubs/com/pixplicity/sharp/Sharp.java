/*
 * Stand-in for the app's copy of the Sharp SVG library (com.pixplicity.sharp.Sharp). Reads an SVG
 * file or asset with an XmlPullParser on the calling thread, hands every shape to the
 * OnSvgElementListener as an android.graphics.Path scaled to output pixels, and records the drawn
 * picture as a PictureDrawable. Reads the svg root (width, height, viewBox), g (inherited fill and
 * stroke, transform), path (all path-data commands), rect, circle, ellipse, polygon, polyline and line,
 * fill / stroke / stroke-width / fill-rule as attributes or in style, and id. Other elements and
 * their contents (defs, text, clipPath, ...) are skipped.
 */
package com.pixplicity.sharp;

import android.content.res.AssetManager;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Picture;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.PictureDrawable;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Sharp {

    /** Scale from SVG units to output pixels: size / SVG width (the viewBox width, else the width attribute). Known right after loading. */
    public float scale;
    /** True once getDrawable() has parsed the whole document. */
    public boolean parsed;

    private final byte[] mData;
    private final int mSize;
    /** The SVG's user-space rectangle: viewBox, else 0 0 width height. */
    private float mViewX, mViewY, mViewW, mViewH;
    private OnSvgElementListener mListener;

    private Sharp(byte[] data, int size) {
        mData = data;
        mSize = size;
        try {
            XmlPullParser parser = newParser();
            parser.nextTag();
            readRoot(parser);
        } catch (Exception e) {
            // Left at 0; getDrawable() reports the document as unreadable.
        }
    }

    /**
     * Loads the SVG file, to be drawn size pixels wide. The last argument is not used.
     *
     * @throws RuntimeException if the file cannot be read
     */
    public static Sharp loadFile(File file, int size, int flag) {
        try {
            return new Sharp(readAll(new FileInputStream(file)), size);
        } catch (IOException e) {
            throw new RuntimeException("cannot read " + file, e);
        }
    }

    /**
     * Loads the SVG asset at path, to be drawn size pixels wide. The last argument is not used.
     *
     * @throws RuntimeException if the asset cannot be read
     */
    public static Sharp loadAsset(AssetManager assets, String path, int size, int flag) {
        try {
            return new Sharp(readAll(assets.open(path)), size);
        } catch (IOException e) {
            throw new RuntimeException("cannot read asset " + path, e);
        }
    }

    /** Sets the listener that getDrawable() tells about the document and each element. */
    public Sharp setOnElementListener(OnSvgElementListener listener) {
        mListener = listener;
        return this;
    }

    /**
     * Parses the document on the calling thread, calling the listener as it goes, and records the
     * picture: size pixels wide, as high as the SVG's aspect ratio makes it. On success parsed is set
     * and the picture is returned.
     *
     * @throws RuntimeException if the document is not a readable SVG, after the listener's
     *                          onParserError()
     */
    public Drawable getDrawable() {
        Picture picture = new Picture();
        boolean recording = false;
        try {
            XmlPullParser parser = newParser();
            parser.nextTag();
            readRoot(parser);
            if (!parser.getName().equals("svg") || !(mViewW > 0) || !(mViewH > 0)) {
                throw new IllegalArgumentException("not an svg document with a size");
            }
            int width = Math.round(mViewW * scale);
            int height = Math.round(mViewH * scale);
            Canvas canvas = picture.beginRecording(width, height);
            recording = true;
            RectF bounds = new RectF(0, 0, width, height);
            if (mListener != null) {
                mListener.onSvgStart(canvas, bounds);
            }
            Matrix root = new Matrix();
            root.setScale(scale, scale);
            root.preTranslate(-mViewX, -mViewY);
            Deque<State> stack = new ArrayDeque<>();
            stack.push(new State(new Properties(parser, null), root, false));
            int event;
            while ((event = parser.next()) != XmlPullParser.END_DOCUMENT) {
                if (event == XmlPullParser.START_TAG) {
                    State parent = stack.peek();
                    State state = new State(new Properties(parser, parent.props), new Matrix(parent.matrix), parent.hidden);
                    applyTransform(state.props.own("transform"), state.matrix);
                    String name = parser.getName();
                    // Text is never drawn and nothing inside defs is used, so gradients are lost,
                    // unlike the Sharp library, which renders text and gradient paints.
                    if (!name.equals("g") && !name.equals("svg") && !name.equals("a")) {
                        Path path = state.hidden ? null : shape(name, state.props);
                        if (path != null) {
                            path.transform(state.matrix);
                            drawElement(path, name.equals("line"), state, canvas, bounds);
                        }
                        // Only groups show what they hold: defs, clipPath, text and the like hide it.
                        state.hidden = true;
                    }
                    stack.push(state);
                } else if (event == XmlPullParser.END_TAG) {
                    stack.pop();
                }
            }
            if (mListener != null) {
                mListener.onSvgEnd(canvas, bounds);
            }
            picture.endRecording();
            recording = false;
            parsed = true;
            return new PictureDrawable(picture);
        } catch (XmlPullParserException | IOException | IllegalArgumentException e) {
            if (recording) {
                picture.endRecording();
            }
            if (mListener != null) {
                mListener.onParserError();
            }
            throw new RuntimeException("cannot parse svg", e);
        }
    }

    /** Reads width, height and viewBox of the root element at the parser and sets scale from them. */
    private void readRoot(XmlPullParser parser) {
        float width = length(parser.getAttributeValue(null, "width"));
        float height = length(parser.getAttributeValue(null, "height"));
        String viewBox = parser.getAttributeValue(null, "viewBox");
        if (viewBox != null) {
            Numbers n = new Numbers(viewBox);
            mViewX = n.number();
            mViewY = n.number();
            mViewW = n.number();
            mViewH = n.number();
        } else {
            mViewW = width;
            mViewH = height;
        }
        scale = mSize / mViewW;
    }

    /** Tells the listener about the element and draws what it returns with the element's fill and stroke. */
    private void drawElement(Path path, boolean isLine, State state, Canvas canvas, RectF canvasBounds) {
        Properties props = state.props;
        if ("evenodd".equals(props.getString("fill-rule"))) {
            path.setFillType(Path.FillType.EVEN_ODD);
        }
        Paint fill = null;
        // A gradient fill such as "url(#g)" is neither a colour name nor seven characters, so
        // color() returns the default and the shape is filled solid black, where the Sharp library
        // paints the gradient.
        Integer fillColor = isLine ? null : color(props.getString("fill"), Color.BLACK);
        if (fillColor != null) {
            fill = new Paint(Paint.ANTI_ALIAS_FLAG);
            fill.setStyle(Paint.Style.FILL);
            fill.setColor(fillColor);
        }
        Paint stroke = null;
        Integer strokeColor = color(props.getString("stroke"), null);
        if (strokeColor != null) {
            stroke = new Paint(Paint.ANTI_ALIAS_FLAG);
            stroke.setStyle(Paint.Style.STROKE);
            stroke.setColor(strokeColor);
            String width = props.getString("stroke-width");
            stroke.setStrokeWidth(state.matrix.mapRadius(width == null ? 1 : length(width)));
        }
        String id = props.own("id");
        RectF elementBounds = new RectF();
        path.computeBounds(elementBounds, true);
        Path element = path;
        if (mListener != null) {
            element = mListener.onSvgElement(id, path, elementBounds, props, canvas, canvasBounds, fill);
        }
        if (element != null) {
            if (fill != null) {
                canvas.drawPath(element, fill);
            }
            if (stroke != null) {
                canvas.drawPath(element, stroke);
            }
            if (mListener != null) {
                mListener.onSvgElementDrawn(id, element, canvas, fill);
            }
        }
    }

    /** The outline of a shape element in SVG units, or null if the element is not a shape or is empty. */
    private static Path shape(String name, Properties props) {
        Path path = new Path();
        switch (name) {
            case "path": {
                String d = props.own("d");
                if (d == null) {
                    return null;
                }
                pathData(d, path);
                return path;
            }
            case "rect": {
                float x = length(props.own("x"));
                float y = length(props.own("y"));
                float w = length(props.own("width"));
                float h = length(props.own("height"));
                if (!(w > 0) || !(h > 0)) {
                    return null;
                }
                String rxs = props.own("rx");
                String rys = props.own("ry");
                float rx = length(rxs != null ? rxs : rys);
                float ry = length(rys != null ? rys : rxs);
                RectF r = new RectF(x, y, x + w, y + h);
                if (rx > 0 && ry > 0) {
                    path.addRoundRect(r, Math.min(rx, w / 2), Math.min(ry, h / 2), Path.Direction.CW);
                } else {
                    path.addRect(r, Path.Direction.CW);
                }
                return path;
            }
            case "circle": {
                float r = length(props.own("r"));
                if (!(r > 0)) {
                    return null;
                }
                path.addCircle(length(props.own("cx")), length(props.own("cy")), r, Path.Direction.CW);
                return path;
            }
            case "ellipse": {
                float cx = length(props.own("cx"));
                float cy = length(props.own("cy"));
                float rx = length(props.own("rx"));
                float ry = length(props.own("ry"));
                if (!(rx > 0) || !(ry > 0)) {
                    return null;
                }
                path.addOval(new RectF(cx - rx, cy - ry, cx + rx, cy + ry), Path.Direction.CW);
                return path;
            }
            case "line":
                path.moveTo(length(props.own("x1")), length(props.own("y1")));
                path.lineTo(length(props.own("x2")), length(props.own("y2")));
                return path;
            case "polygon":
            case "polyline": {
                String points = props.own("points");
                if (points == null) {
                    return null;
                }
                Numbers n = new Numbers(points);
                path.moveTo(n.number(), n.number());
                while (n.more()) {
                    path.lineTo(n.number(), n.number());
                }
                if (name.equals("polygon")) {
                    path.close();
                }
                return path;
            }
            default:
                return null;
        }
    }

    /**
     * Adds SVG path data to path: M L H V C S Q T A Z in absolute and relative forms, with
     * repeated argument groups (after M they are L).
     */
    static void pathData(String d, Path path) {
        Numbers n = new Numbers(d);
        char cmd = 0;
        char last = 0;
        float x = 0, y = 0;
        // Start of the current subpath, and the last control point for S and T.
        float startX = 0, startY = 0, ctrlX = 0, ctrlY = 0;
        while (n.more()) {
            if (n.atCommand()) {
                cmd = n.command();
            } else if (cmd == 0 || cmd == 'Z' || cmd == 'z') {
                throw new IllegalArgumentException("number without command in path data at " + n.pos);
            }
            boolean rel = Character.isLowerCase(cmd);
            float ox = rel ? x : 0;
            float oy = rel ? y : 0;
            char upper = Character.toUpperCase(cmd);
            switch (upper) {
                case 'M':
                    x = ox + n.number();
                    y = oy + n.number();
                    path.moveTo(x, y);
                    startX = x;
                    startY = y;
                    cmd = rel ? 'l' : 'L';
                    break;
                case 'L':
                    x = ox + n.number();
                    y = oy + n.number();
                    path.lineTo(x, y);
                    break;
                case 'H':
                    x = ox + n.number();
                    path.lineTo(x, y);
                    break;
                case 'V':
                    y = oy + n.number();
                    path.lineTo(x, y);
                    break;
                case 'C': {
                    float x1 = ox + n.number(), y1 = oy + n.number();
                    ctrlX = ox + n.number();
                    ctrlY = oy + n.number();
                    x = ox + n.number();
                    y = oy + n.number();
                    path.cubicTo(x1, y1, ctrlX, ctrlY, x, y);
                    break;
                }
                case 'S': {
                    float x1 = last == 'C' || last == 'S' ? 2 * x - ctrlX : x;
                    float y1 = last == 'C' || last == 'S' ? 2 * y - ctrlY : y;
                    ctrlX = ox + n.number();
                    ctrlY = oy + n.number();
                    x = ox + n.number();
                    y = oy + n.number();
                    path.cubicTo(x1, y1, ctrlX, ctrlY, x, y);
                    break;
                }
                case 'Q':
                    ctrlX = ox + n.number();
                    ctrlY = oy + n.number();
                    x = ox + n.number();
                    y = oy + n.number();
                    path.quadTo(ctrlX, ctrlY, x, y);
                    break;
                case 'T':
                    ctrlX = last == 'Q' || last == 'T' ? 2 * x - ctrlX : x;
                    ctrlY = last == 'Q' || last == 'T' ? 2 * y - ctrlY : y;
                    x = ox + n.number();
                    y = oy + n.number();
                    path.quadTo(ctrlX, ctrlY, x, y);
                    break;
                case 'A': {
                    float rx = n.number(), ry = n.number(), angle = n.number();
                    boolean large = n.flag(), sweep = n.flag();
                    float x2 = ox + n.number(), y2 = oy + n.number();
                    arc(path, x, y, rx, ry, angle, large, sweep, x2, y2);
                    x = x2;
                    y = y2;
                    break;
                }
                case 'Z':
                    path.close();
                    x = startX;
                    y = startY;
                    break;
                default:
                    throw new IllegalArgumentException("unknown path command " + cmd);
            }
            last = upper;
        }
    }

    /** Adds an SVG elliptical arc from (x1, y1) to (x2, y2) as cubic curves (SVG 1.1 appendix F.6). */
    private static void arc(Path path, float x1, float y1, float rx, float ry, float angle,
                            boolean large, boolean sweep, float x2, float y2) {
        if (x1 == x2 && y1 == y2) {
            return;
        }
        if (rx == 0 || ry == 0) {
            path.lineTo(x2, y2);
            return;
        }
        double a = Math.abs(rx), b = Math.abs(ry);
        double phi = Math.toRadians(angle);
        double cos = Math.cos(phi), sin = Math.sin(phi);
        double dx = (x1 - x2) / 2.0, dy = (y1 - y2) / 2.0;
        double px = cos * dx + sin * dy, py = -sin * dx + cos * dy;
        double lambda = px * px / (a * a) + py * py / (b * b);
        if (lambda > 1) {
            a *= Math.sqrt(lambda);
            b *= Math.sqrt(lambda);
        }
        double num = a * a * b * b - a * a * py * py - b * b * px * px;
        double den = a * a * py * py + b * b * px * px;
        double coef = Math.sqrt(Math.max(0, num / den)) * (large == sweep ? -1 : 1);
        double cpx = coef * a * py / b, cpy = -coef * b * px / a;
        double cx = cos * cpx - sin * cpy + (x1 + x2) / 2.0;
        double cy = sin * cpx + cos * cpy + (y1 + y2) / 2.0;
        double ux = (px - cpx) / a, uy = (py - cpy) / b;
        double vx = (-px - cpx) / a, vy = (-py - cpy) / b;
        double start = Math.atan2(uy, ux);
        double extent = Math.atan2(ux * vy - uy * vx, ux * vx + uy * vy);
        if (!sweep && extent > 0) {
            extent -= 2 * Math.PI;
        } else if (sweep && extent < 0) {
            extent += 2 * Math.PI;
        }
        int segments = (int) Math.ceil(Math.abs(extent) / (Math.PI / 2) - 1e-9);
        double delta = extent / segments;
        double t = 4.0 / 3.0 * Math.tan(delta / 4);
        double t1 = start;
        for (int i = 0; i < segments; i++) {
            double t2 = t1 + delta;
            double c1 = Math.cos(t1), s1 = Math.sin(t1), c2 = Math.cos(t2), s2 = Math.sin(t2);
            // Points and tangents of the ellipse, rotated by phi around the centre.
            double e1x = cx + a * c1 * cos - b * s1 * sin, e1y = cy + a * c1 * sin + b * s1 * cos;
            double d1x = -a * s1 * cos - b * c1 * sin, d1y = -a * s1 * sin + b * c1 * cos;
            double e2x = cx + a * c2 * cos - b * s2 * sin, e2y = cy + a * c2 * sin + b * s2 * cos;
            double d2x = -a * s2 * cos - b * c2 * sin, d2y = -a * s2 * sin + b * c2 * cos;
            boolean end = i == segments - 1;
            path.cubicTo((float) (e1x + t * d1x), (float) (e1y + t * d1y),
                    (float) (e2x - t * d2x), (float) (e2y - t * d2y),
                    end ? x2 : (float) e2x, end ? y2 : (float) e2y);
            t1 = t2;
        }
    }

    private static final Pattern TRANSFORM = Pattern.compile("(\\w+)\\s*\\(([^)]*)\\)");

    /** Concatenates an SVG transform list (matrix, translate, scale, rotate, skewX, skewY) onto matrix. */
    private static void applyTransform(String transform, Matrix matrix) {
        if (transform == null) {
            return;
        }
        Matcher m = TRANSFORM.matcher(transform);
        while (m.find()) {
            Numbers n = new Numbers(m.group(2));
            switch (m.group(1)) {
                case "matrix": {
                    float a = n.number(), b = n.number(), c = n.number(), d = n.number(), e = n.number(), f = n.number();
                    Matrix t = new Matrix();
                    t.setValues(new float[]{a, c, e, b, d, f, 0, 0, 1});
                    matrix.preConcat(t);
                    break;
                }
                case "translate": {
                    float tx = n.number();
                    matrix.preTranslate(tx, n.more() ? n.number() : 0);
                    break;
                }
                case "scale": {
                    float sx = n.number();
                    matrix.preScale(sx, n.more() ? n.number() : sx);
                    break;
                }
                case "rotate": {
                    float deg = n.number();
                    if (n.more()) {
                        matrix.preRotate(deg, n.number(), n.number());
                    } else {
                        matrix.preRotate(deg);
                    }
                    break;
                }
                case "skewX":
                    matrix.preSkew((float) Math.tan(Math.toRadians(n.number())), 0);
                    break;
                case "skewY":
                    matrix.preSkew(0, (float) Math.tan(Math.toRadians(n.number())));
                    break;
                default:
                    throw new IllegalArgumentException("unknown transform " + m.group(1));
            }
        }
    }

    /** The 16 basic colour keywords of CSS; android.graphics.Color gives some names other values. */
    private static final Map<String, String> COLOR_NAMES = new HashMap<>();

    static {
        String[] names = {"black", "#000000", "silver", "#c0c0c0", "gray", "#808080", "white", "#ffffff",
                "maroon", "#800000", "red", "#ff0000", "purple", "#800080", "fuchsia", "#ff00ff",
                "green", "#008000", "lime", "#00ff00", "olive", "#808000", "yellow", "#ffff00",
                "navy", "#000080", "blue", "#0000ff", "teal", "#008080", "aqua", "#00ffff"};
        for (int i = 0; i < names.length; i += 2) {
            COLOR_NAMES.put(names[i], names[i + 1]);
        }
    }

    /**
     * A paint value as a colour: none gives null, a missing or unreadable value gives dflt. Reads
     * #rgb, #rrggbb and the basic colour names.
     */
    private static Integer color(String value, Integer dflt) {
        if (value == null) {
            return dflt;
        }
        value = value.trim().toLowerCase();
        if (value.equals("none")) {
            return null;
        }
        if (COLOR_NAMES.containsKey(value)) {
            value = COLOR_NAMES.get(value);
        }
        if (value.length() == 4 && value.charAt(0) == '#') {
            value = "#" + value.charAt(1) + value.charAt(1) + value.charAt(2) + value.charAt(2) + value.charAt(3) + value.charAt(3);
        }
        if (value.length() != 7 || value.charAt(0) != '#') {
            return dflt;
        }
        try {
            return Color.parseColor(value);
        } catch (IllegalArgumentException e) {
            return dflt;
        }
    }

    /** A length in user units ("12", "12px"); 0 when missing. A unit is ignored. */
    private static float length(String value) {
        if (value == null) {
            return 0;
        }
        return new Numbers(value).number();
    }

    private XmlPullParser newParser() throws XmlPullParserException {
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(new ByteArrayInputStream(mData), null);
        return parser;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int len;
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    /** What an open element passes on to the elements inside it. */
    private static class State {
        final Properties props;
        final Matrix matrix;
        /** True inside an element that is not drawn (defs, text, a shape, ...). */
        boolean hidden;

        State(Properties props, Matrix matrix, boolean hidden) {
            this.props = props;
            this.matrix = matrix;
            this.hidden = hidden;
        }
    }

    /** The attributes of one element, with the declarations of its style attribute. */
    public static class Properties {
        private final Properties mParent;
        private final Map<String, String> mAttributes = new HashMap<>();
        private final Map<String, String> mStyle = new HashMap<>();

        Properties(XmlPullParser parser, Properties parent) {
            mParent = parent;
            for (int i = 0; i < parser.getAttributeCount(); i++) {
                mAttributes.put(parser.getAttributeName(i), parser.getAttributeValue(i));
            }
            String style = mAttributes.get("style");
            if (style != null) {
                for (String declaration : style.split(";")) {
                    int colon = declaration.indexOf(':');
                    if (colon > 0) {
                        mStyle.put(declaration.substring(0, colon).trim(), declaration.substring(colon + 1).trim());
                    }
                }
            }
        }

        /**
         * The value of name for this element: from its style first, then its attribute. fill* and
         * stroke* values, which SVG inherits, come from the enclosing groups when the element has
         * none. Null if not set.
         */
        public String getString(String name) {
            String value = own(name);
            if (value == null && mParent != null && (name.startsWith("fill") || name.startsWith("stroke"))) {
                return mParent.getString(name);
            }
            return value;
        }

        /** The value of name set on this element itself, from its style first, then its attribute. */
        String own(String name) {
            String value = mStyle.get(name);
            return value != null ? value : mAttributes.get(name);
        }
    }

    /** Reads the numbers of path data, points, viewBox and transform arguments. */
    private static class Numbers {
        private final String s;
        int pos;

        Numbers(String s) {
            this.s = s;
        }

        /** Skips separators; true if anything is left. */
        boolean more() {
            while (pos < s.length() && (Character.isWhitespace(s.charAt(pos)) || s.charAt(pos) == ',')) {
                pos++;
            }
            return pos < s.length();
        }

        /** True if the next item is a command letter. */
        boolean atCommand() {
            return more() && Character.isLetter(s.charAt(pos));
        }

        char command() {
            return s.charAt(pos++);
        }

        /** The next number; "1.5.5" reads as 1.5 and .5, "1e-3" as 0.001. */
        float number() {
            more();
            int start = pos;
            if (pos < s.length() && (s.charAt(pos) == '+' || s.charAt(pos) == '-')) {
                pos++;
            }
            boolean digits = skipDigits();
            if (pos < s.length() && s.charAt(pos) == '.') {
                pos++;
                digits |= skipDigits();
            }
            if (!digits) {
                throw new IllegalArgumentException("number expected at " + start + " in \"" + s + "\"");
            }
            int mantissaEnd = pos;
            if (pos < s.length() && (s.charAt(pos) == 'e' || s.charAt(pos) == 'E')) {
                pos++;
                if (pos < s.length() && (s.charAt(pos) == '+' || s.charAt(pos) == '-')) {
                    pos++;
                }
                if (!skipDigits()) {
                    pos = mantissaEnd;
                }
            }
            return Float.parseFloat(s.substring(start, pos));
        }

        /** An arc flag: a single 0 or 1, which need not be followed by a separator. */
        boolean flag() {
            more();
            char c = pos < s.length() ? s.charAt(pos) : ' ';
            if (c != '0' && c != '1') {
                throw new IllegalArgumentException("arc flag expected at " + pos + " in path data");
            }
            pos++;
            return c == '1';
        }

        private boolean skipDigits() {
            int start = pos;
            while (pos < s.length() && Character.isDigit(s.charAt(pos))) {
                pos++;
            }
            return pos > start;
        }
    }
}
