/*
 * Renders one planar YUV frame with OpenGL ES 2.0. initialize builds the shader program and three
 * textures, setFrame uploads the Y, U and V planes into texture units textureUnit to textureUnit +
 * 2, and draw samples them on a four-vertex quad. All three must run on the thread that owns the
 * GL context, and initialize must run before the others. zoom, panX and panY are public fields
 * read at every draw, and setSurfaceSize supplies the size used to turn the pixel pan into clip
 * space.
 */
package com.galbedex.fpvlibrary.uartvideo;

import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * Draws an I420 frame from three luminance textures (Y, U, V) on a quad, converting to RGB in the
 * fragment shader. Zoom scales the quad; pan moves it by surface pixels.
 */
public class GLYuvDrawer {
    /**
     * Whole surface, as a triangle strip: bottom-left, bottom-right, top-left, top-right.
     */
    public static final float[] FULL_VERTICES = {
            -1, -1,
            1, -1,
            -1, 1,
            1, 1,
    };
    // 图像第一行在上
    private static final float[] TEXTURE_COORDS = {
            0, 1,
            1, 1,
            0, 0,
            1, 0,
    };

    /**
     * The quad is scaled about the centre of clip space and then shifted. For example, with uZoom
     * 2 the quad doubles in size, so only its central half stays on screen.
     */
    private static final String VERTEX_SHADER =
            "attribute vec2 aPosition;\n" +
            "attribute vec2 aTexCoord;\n" +
            "uniform float uZoom;\n" +
            "uniform vec2 uPan;\n" +
            "varying vec2 vTexCoord;\n" +
            "void main() {\n" +
            "    gl_Position = vec4(aPosition * uZoom + uPan, 0.0, 1.0);\n" +
            "    vTexCoord = aTexCoord;\n" +
            "}\n";
    /**
     * The chroma bytes are stored offset by half their range, so 0.5 is subtracted. A byte of 128
     * samples at about 0.5 and then adds no colour.
     */
    private static final String FRAGMENT_SHADER =
            "precision mediump float;\n" +
            "varying vec2 vTexCoord;\n" +
            "uniform sampler2D sY;\n" +
            "uniform sampler2D sU;\n" +
            "uniform sampler2D sV;\n" +
            "void main() {\n" +
            "    float y = texture2D(sY, vTexCoord).r;\n" +
            "    float u = texture2D(sU, vTexCoord).r - 0.5;\n" +
            "    float v = texture2D(sV, vTexCoord).r - 0.5;\n" +
            "    gl_FragColor = vec4(y + 1.402 * v, y - 0.344 * u - 0.714 * v, y + 1.772 * u, 1.0);\n" +
            "}\n";

    /**
     * With zoom 1 and a pan of 0, the quad is drawn unchanged.
     */
    public float zoom = 1;
    public float panX, panY;

    private final int textureUnit;
    private final int[] textures = new int[3];
    private int program;
    private boolean initialized = false;
    private FloatBuffer vertices = floatBuffer(FULL_VERTICES);
    private final FloatBuffer texCoords = floatBuffer(TEXTURE_COORDS);
    /**
     * These start at 1 so that draw never divides by zero if setSurfaceSize has not been called.
     */
    private int surfaceWidth = 1, surfaceHeight = 1;

    /**
     * textureUnit is the first of the three texture units used (Y, then U, then V).
     */
    public GLYuvDrawer(int textureUnit) {
        this.textureUnit = textureUnit;
    }

    private static FloatBuffer floatBuffer(float[] values) {
        // GL reads vertex arrays from native memory, so the buffer must be direct and in native
        // byte order, with 4 bytes per float. The position is rewound to 0 so reads start at the
        // first value.
        FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        buffer.put(values).position(0);
        return buffer;
    }

    private static int loadShader(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        return shader;
    }

    public boolean isInitialized() {
        return initialized;
    }

    /**
     * Runs on the GL thread.
     */
    public void initialize() {
        program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, loadShader(GLES20.GL_VERTEX_SHADER, VERTEX_SHADER));
        GLES20.glAttachShader(program, loadShader(GLES20.GL_FRAGMENT_SHADER, FRAGMENT_SHADER));
        GLES20.glLinkProgram(program);
        // The three textures are kept in the order Y, U, V, matching the planes in setFrame and
        // the samplers in draw.
        GLES20.glGenTextures(3, textures, 0);
        for (int texture : textures) {
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
            // Linear filtering smooths the image when it is zoomed. Video sizes are often not
            // powers of two, and OpenGL ES 2.0 samples such textures only with CLAMP_TO_EDGE and
            // no mipmaps, so both wrap modes are set.
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        }
        initialized = true;
    }

    public void setVertices(float[] vertices) {
        // draw always reads four x,y pairs in triangle-strip order, so the array needs at least
        // eight floats laid out as in FULL_VERTICES.
        this.vertices = floatBuffer(vertices);
    }

    public void setSurfaceSize(int width, int height) {
        surfaceWidth = width;
        surfaceHeight = height;
    }

    /**
     * Uploads the three planes; the chroma planes are half the size each way.
     */
    public void setFrame(ByteBuffer y, ByteBuffer u, ByteBuffer v, int width, int height) {
        // Each plane's rows are packed with no padding. With the default alignment of 4, a row
        // width such as 427 bytes (chroma of an 854-pixel frame) would be read wrongly.
        GLES20.glPixelStorei(GLES20.GL_UNPACK_ALIGNMENT, 1);
        ByteBuffer[] planes = {y, u, v};
        for (int i = 0; i < 3; i++) {
            // The chroma planes are half the size in each direction. For example, a 1280×720 frame
            // uploads U and V as 640×360, and an odd 853 is truncated to 426.
            int shift = i == 0 ? 0 : 1;
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + textureUnit + i);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[i]);
            // Each buffer must hold at least (width >> shift) × (height >> shift) bytes from its
            // current position.
            GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_LUMINANCE, width >> shift, height >> shift, 0,
                    GLES20.GL_LUMINANCE, GLES20.GL_UNSIGNED_BYTE, planes[i]);
        }
    }

    public void draw() {
        GLES20.glUseProgram(program);
        int position = GLES20.glGetAttribLocation(program, "aPosition");
        int texCoord = GLES20.glGetAttribLocation(program, "aTexCoord");
        GLES20.glEnableVertexAttribArray(position);
        GLES20.glVertexAttribPointer(position, 2, GLES20.GL_FLOAT, false, 0, vertices);
        GLES20.glEnableVertexAttribArray(texCoord);
        GLES20.glVertexAttribPointer(texCoord, 2, GLES20.GL_FLOAT, false, 0, texCoords);
        GLES20.glUniform1f(GLES20.glGetUniformLocation(program, "uZoom"), zoom);
        // Clip space spans 2 units across the surface, so pixels are scaled by 2 / size. For
        // example, panX 100 on a 1000-pixel-wide surface gives 0.2. Y is negated because screen y
        // grows downward while clip y grows upward.
        GLES20.glUniform2f(GLES20.glGetUniformLocation(program, "uPan"), panX * 2 / surfaceWidth, -panY * 2 / surfaceHeight);
        String[] samplers = {"sY", "sU", "sV"};
        for (int i = 0; i < 3; i++) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + textureUnit + i);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[i]);
            // A sampler uniform takes the unit number itself, not the GL_TEXTURE0 constant.
            GLES20.glUniform1i(GLES20.glGetUniformLocation(program, samplers[i]), textureUnit + i);
        }
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        // Disabling the attribute arrays leaves the context without them enabled for any later
        // drawing.
        GLES20.glDisableVertexAttribArray(position);
        GLES20.glDisableVertexAttribArray(texCoord);
    }
}
