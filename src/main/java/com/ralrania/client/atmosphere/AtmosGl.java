/*
 * Builds and drives raw OpenGL objects for the atmosphere passes, outside the usual shader
 * objects. Program loads shader text from resources, rewrites it to GLSL 150 through convert and
 * dedupeUniforms, compiles and links it, then ties its uniform blocks to the fixed binding points
 * that Ubo.bind fills. The texture and framebuffer helpers make render targets, fullscreen and
 * Mesh.draw issue the draws, and blend picks one of five blend setups. The lazily created GL names
 * (the empty VAO and the mesh VAO, VBO and index buffer) are static and shared by every caller and
 * every Mesh. After the passes, done resets the program, bindings and render state.
 */
package com.ralrania.client.atmosphere;

import com.ralrania.Downfall;
import com.ralrania.client.mixin.ShaderInstanceAccessor;
import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.platform.TextureUtil;
import com.mojang.blaze3d.systems.RenderSystem;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.annotation.Nullable;

import net.minecraft.class_286;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_4588;

import org.joml.Matrix4f;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL12;
import org.lwjgl.opengl.GL13;
import org.lwjgl.opengl.GL15;
import org.lwjgl.opengl.GL20;
import org.lwjgl.opengl.GL30;
import org.lwjgl.opengl.GL31;
import org.lwjgl.system.MemoryStack;
import org.lwjgl.system.MemoryUtil;

/**
 * Raw OpenGL helpers for the atmosphere: a program wrapper that converts the shader sources to
 * GLSL 150, UBO upload, FBO/texture creation with colour+depth attach, screen-triangle draw, typed
 * blend state, and a small quad mesh. {@link #done()} hands GL state back to Minecraft after the passes.
 */
public final class AtmosGl {
    private AtmosGl() {}

    // --- runtime construction -------------------------------------------------------------------------

    /** UBO binding slots: Atmos params, the named shared blocks, and the disturbances block. */
    static final int ATMOS_BINDING = 1;

    /**
     * Each named block found in a linked Program is bound to its slot here, so a Ubo built with
     * the same number feeds every program that declares that block.
     */
    public static final Map<String, Integer> BLOCKS = Map.of(
            "SpaceLight", 3, "Deform", 4, "Hole", 5, "StretchConfig", 6);
    static final int TEARS_BINDING = 2;

    /**
     * Matches lines such as "#include <minecraft:fog.glsl>"; the namespace allows only lowercase
     * letters, digits and underscores, and the path also allows slashes and dots, so other
     * spellings stay in the source untouched.
     */
    private static final Pattern INCLUDE = Pattern.compile("#include\\s*<([a-z0-9_]+):([a-z0-9_/.]+)>");
    /**
     * Matches only a lone location qualifier followed by a single in or out, a type and a name,
     * e.g. "layout(location = 0) in vec3 Position;"; declarations with extra qualifiers or arrays
     * do not match.
     */
    private static final Pattern LOCATION = Pattern.compile(
            "layout\\s*\\(\\s*location\\s*=\\s*(\\d+)\\s*\\)\\s*(in|out)\\s+(\\w+)\\s+(\\w+)\\s*;");
    /**
     * Only these four block names are flattened; any other std140 block, such as Atmos or the
     * BLOCKS entries, stays a real uniform block. The body may not contain '}'.
     */
    private static final Pattern PLAIN_BLOCK = Pattern.compile(
            "layout\\s*\\(\\s*std140\\s*\\)\\s*uniform\\s+(DynamicTransforms|Projection|Globals|Fog)\\s*\\{([^}]*)\\}\\s*;");

    /** Plain-uniform replacement for the vanilla {@code fog.glsl} include. */
    private static final String FOG =
            "uniform vec4 FogColor;\nuniform float FogEnvironmentalStart;\nuniform float FogEnvironmentalEnd;\n"
            + "uniform float FogRenderDistanceStart;\nuniform float FogRenderDistanceEnd;\nuniform float FogSkyEnd;\n"
            + "uniform float FogCloudsEnd;\n";

    /** Plain-uniform replacement for the vanilla {@code globals.glsl} include. */
    private static final String GLOBALS =
            "uniform vec2 ScreenSize;\nuniform float GlintAlpha;\nuniform float GameTime;\nuniform int MenuBlurRadius;\n";

    /** Fullscreen-triangle vertex shader used when a program has no vertex stage of its own. */
    private static final String SCREENQUAD = "#version 150\nout vec2 texCoord;\nvoid main() {\n"
            + "    vec2 uv = vec2(float((gl_VertexID << 1) & 2), float(gl_VertexID & 2));\n"
            + "    gl_Position = vec4(uv * 2.0 - 1.0, 0.0, 1.0);\n    texCoord = uv;\n}\n";

    /** A linked program: uniforms by name, samplers by texture unit, UBOs/tears by binding point. */
    public static final class Program {
        /**
         * Cleared to 0 by delete; locations caches lookups, including -1 for uniforms the program
         * lacks.
         */
        final String name;
        int id;
        private final Map<String, Integer> locations = new HashMap<>();

        /**
         * Runs load, convert, compile, attribute and output binding, link, and then block binding,
         * and throws IllegalStateException on a missing source, a compile error or a link error.
         */
        public Program(String name, @Nullable String vertex, String fragment) {
            this.name = name;
            // The built-in SCREENQUAD source has no location qualifiers, so the attributes map
            // stays empty for programs without a vertex stage.
            String vs = vertex == null ? SCREENQUAD : load(vertex);
            String fs = load(fragment);
            Map<String, Integer> attributes = new HashMap<>();
            Map<String, Integer> outputs = new HashMap<>();
            // The vertex pass records "in" locations and the fragment pass records "out"
            // locations; together they are the only locations the linked program keeps.
            vs = convert(vs, attributes, true);
            fs = convert(fs, outputs, false);

            int vertexShader = compile(GL20.GL_VERTEX_SHADER, vs, name + " (vertex)");
            int fragmentShader = compile(GL20.GL_FRAGMENT_SHADER, fs, name + " (fragment)");
            int program = GL20.glCreateProgram();
            GL20.glAttachShader(program, vertexShader);
            GL20.glAttachShader(program, fragmentShader);
            // Bind attributes/outputs to the locations stripped from the source, before linking.
            attributes.forEach((n, i) -> GL20.glBindAttribLocation(program, i, n));
            outputs.forEach((n, i) -> GL30.glBindFragDataLocation(program, i, n));
            // The shaders are detached and deleted straight after linking, because the linked
            // program no longer needs them.
            GL20.glLinkProgram(program);
            GL20.glDetachShader(program, vertexShader);
            GL20.glDetachShader(program, fragmentShader);
            GL20.glDeleteShader(vertexShader);
            GL20.glDeleteShader(fragmentShader);
            if (GL20.glGetProgrami(program, GL20.GL_LINK_STATUS) == 0) {
                String log = GL20.glGetProgramInfoLog(program, 32768);
                GL20.glDeleteProgram(program);
                throw new IllegalStateException("Atmosphere shader " + name + " failed to link: " + log);
            }
            id = program;

            // A program that lacks a block gets GL_INVALID_INDEX and skips it, so one binding
            // table serves every program.
            int atmos = GL31.glGetUniformBlockIndex(program, "Atmos");
            if (atmos != GL31.GL_INVALID_INDEX) GL31.glUniformBlockBinding(program, atmos, ATMOS_BINDING);
            for (Map.Entry<String, Integer> e : BLOCKS.entrySet()) {
                int at = GL31.glGetUniformBlockIndex(program, e.getKey());
                if (at != GL31.GL_INVALID_INDEX) GL31.glUniformBlockBinding(program, at, e.getValue());
            }
            int tears = GL31.glGetUniformBlockIndex(program, "Disturbances");
            if (tears != GL31.GL_INVALID_INDEX) GL31.glUniformBlockBinding(program, tears, TEARS_BINDING);
        }

        /**
         * set and sampler issue glUniform calls, which act on the current program, so use must
         * come first.
         */
        public void use() {
            GlStateManager._glUseProgram(id);
        }

        public int location(String uniform) {
            // A missing uniform is looked up once and cached as -1, and the setters then ignore it
            // on later calls.
            return locations.computeIfAbsent(uniform, u -> GL20.glGetUniformLocation(id, u));
        }

        /**
         * An unknown sampler returns before the unit is touched, so its texture is not bound;
         * otherwise the active texture unit is left at unit.
         */
        public void sampler(String sampler, int unit, int texture) {
            int at = location(sampler);
            if (at < 0) return;
            GL20.glUniform1i(at, unit);
            GlStateManager._activeTexture(GL13.GL_TEXTURE0 + unit);
            GlStateManager._bindTexture(texture);
        }

        public void set(String uniform, float x, float y, float z, float w) {
            int at = location(uniform);
            if (at >= 0) GL20.glUniform4f(at, x, y, z, w);
        }

        public void set(String uniform, float x, float y) {
            int at = location(uniform);
            if (at >= 0) GL20.glUniform2f(at, x, y);
        }

        public void set(String uniform, float x) {
            int at = location(uniform);
            if (at >= 0) GL20.glUniform1f(at, x);
        }

        /**
         * The JOML matrix is written column-major into a stack buffer, so no transpose is
         * requested; the buffer is freed when the try block ends.
         */
        public void set(String uniform, Matrix4f m) {
            int at = location(uniform);
            if (at >= 0) {
                try (MemoryStack stack = MemoryStack.stackPush()) {
                    FloatBuffer buf = stack.mallocFloat(16);
                    m.get(buf);
                    GL20.glUniformMatrix4fv(at, false, buf);
                }
            }
        }

        /**
         * Safe to call twice, because id is zeroed after the first delete.
         */
        public void delete() {
            if (id != 0) {
                GL20.glDeleteProgram(id);
                id = 0;
            }
        }
    }

    /**
     * Paths are relative to "shaders/" in the Downfall namespace. Lines are rejoined with '\n', so
     * CRLF text comes out with plain newlines, which the later split("\n") steps rely on.
     */
    private static String load(String path) {
        class_2960 id = Downfall.id("shaders/" + path);
        try (BufferedReader in = new BufferedReader(new InputStreamReader(
                class_310.method_1551().method_1478().open(id), StandardCharsets.UTF_8))) {
            StringBuilder out = new StringBuilder();
            String line;
            while ((line = in.readLine()) != null) out.append(line).append('\n');
            return out.toString();
        } catch (IOException e) {
            throw new IllegalStateException("Atmosphere shader " + id + " is missing", e);
        }
    }

    /**
     * Rewrites a shader source for GLSL 150: expands {@code #include}s, flattens the vanilla std140 blocks
     * into plain uniforms, drops duplicate uniforms, and strips location qualifiers, recording the
     * vertex inputs or fragment outputs in {@code bound}.
     */
    static String convert(String source, Map<String, Integer> bound, boolean vertex) {
        // Only the first version line is rewritten, e.g. "#version 330 core" becomes "#version
        // 150".
        String s = source.replaceFirst("#version\\s+\\d+(\\s+core)?", "#version 150");
        // Removing this line means the converted source no longer requires that extension.
        s = s.replace("#extension GL_ARB_separate_shader_objects : require", "");
        // Expand includes in up to four rounds, since included text may itself contain #include lines.
        for (int depth = 0; depth < 4; depth++) {
            Matcher m = INCLUDE.matcher(s);
            StringBuilder out = new StringBuilder();
            boolean any = false;
            while (m.find()) {
                any = true;
                // Includes in the minecraft namespace map to the plain-uniform strings, and any
                // other file in it becomes empty text; other namespaces are read from include/
                // under this mod's shaders, whatever the namespace says.
                String text = m.group(1).equals("minecraft")
                        ? switch (m.group(2)) {
                            case "globals.glsl" -> GLOBALS;
                            case "fog.glsl" -> FOG;
                            default -> "";
                        }
                        : load("include/" + m.group(2));
                // quoteReplacement keeps any '$' or '\' in the included text from being read as
                // group references.
                m.appendReplacement(out, Matcher.quoteReplacement(text));
            }
            m.appendTail(out);
            s = out.toString();
            if (!any) break;
        }
        // For example "layout(std140) uniform Fog { vec4 FogColor; float FogSkyEnd; };" with one
        // field per line becomes "uniform vec4 FogColor;" and "uniform float FogSkyEnd;"; two
        // fields on one line would share a single prefix.
        Matcher block = PLAIN_BLOCK.matcher(s);
        StringBuilder plain = new StringBuilder();
        while (block.find()) {
            StringBuilder fields = new StringBuilder();
            for (String line : block.group(2).split("\n")) {
                // Trailing // comments are cut off, so a commented field still ends in ';' and can
                // be matched by dedupeUniforms.
                String field = line.replaceAll("//.*", "").trim();
                if (!field.isEmpty()) fields.append("uniform ").append(field).append('\n');
            }
            block.appendReplacement(plain, Matcher.quoteReplacement(fields.toString()));
        }
        block.appendTail(plain);
        s = plain.toString();
        // This runs after both include expansion and flattening, because the FOG text and a
        // flattened Fog block yield the same lines, such as "uniform vec4 FogColor;".
        s = dedupeUniforms(s);
        Matcher loc = LOCATION.matcher(s);
        StringBuilder out = new StringBuilder();
        while (loc.find()) {
            // In a vertex shader, "layout(location = 0) in vec3 Position;" records Position as 0;
            // its "out" lines lose their qualifier without being recorded, so stages then link by
            // name.
            boolean keep = vertex ? loc.group(2).equals("in") : loc.group(2).equals("out");
            if (keep) bound.put(loc.group(4), Integer.parseInt(loc.group(1)));
            loc.appendReplacement(out, Matcher.quoteReplacement(
                    loc.group(2) + " " + loc.group(3) + " " + loc.group(4) + ";"));
        }
        loc.appendTail(out);
        return out.toString();
    }

    /**
     * Removes repeated identical single-line uniform declarations, keeping the first. GLSL rejects
     * redefinitions, which flattened blocks and includes can otherwise produce.
     */
    private static String dedupeUniforms(String s) {
        StringBuilder out = new StringBuilder();
        Set<String> seen = new HashSet<>();
        for (String line : s.split("\n", -1)) {
            String t = line.trim();
            // Lines that are not single-line uniform declarations always pass; a uniform passes
            // only while seen.add is true, i.e. the first time its trimmed text appears, so
            // spacing differences keep both copies.
            if (!t.startsWith("uniform ") || t.contains("{") || !t.endsWith(";") || seen.add(t)) {
                out.append(line).append('\n');
            }
        }
        return out.toString();
    }

    /**
     * The failed shader object is deleted before throwing, and the info log is read with a maximum
     * length of 32768.
     */
    private static int compile(int type, String source, String name) {
        int shader = GL20.glCreateShader(type);
        GL20.glShaderSource(shader, source);
        GL20.glCompileShader(shader);
        if (GL20.glGetShaderi(shader, GL20.GL_COMPILE_STATUS) == 0) {
            String log = GL20.glGetShaderInfoLog(shader, 32768);
            GL20.glDeleteShader(shader);
            throw new IllegalStateException("Atmosphere shader " + name + " failed to compile: " + log);
        }
        return shader;
    }

    // --- GL objects -----------------------------------------------------------------------------------------------

    /** A uniform buffer re-uploaded on demand and bound to a fixed binding point. */
    public static final class Ubo {
        /**
         * Should equal one of the binding constants the programs use, e.g. ATMOS_BINDING.
         */
        private final int binding;
        private int id;

        public Ubo(int binding) {
            this.binding = binding;
        }

        public void upload(ByteBuffer data) {
            // The buffer is created on first upload; bind before then binds buffer 0 to the slot.
            if (id == 0) id = GL15.glGenBuffers();
            GL15.glBindBuffer(GL31.GL_UNIFORM_BUFFER, id);
            // The whole store is re-specified at data's remaining size on each call, and the
            // generic uniform-buffer binding is cleared afterwards.
            GL15.glBufferData(GL31.GL_UNIFORM_BUFFER, data, GL15.GL_STREAM_DRAW);
            GL15.glBindBuffer(GL31.GL_UNIFORM_BUFFER, 0);
        }

        public void bind() {
            GL30.glBindBufferBase(GL31.GL_UNIFORM_BUFFER, binding, id);
        }

        void delete() {
            if (id != 0) {
                GL15.glDeleteBuffers(id);
                id = 0;
            }
        }
    }

    /** Creates an edge-clamped 2D texture with no initial data, leaving it bound. */
    public static int texture(int internal, int format, int type, int w, int h, boolean linear) {
        int id = GlStateManager._genTexture();
        GlStateManager._bindTexture(id);
        // A null pointer allocates storage with undefined contents; the three format arguments
        // pass straight to GL.
        GL11.glTexImage2D(GL11.GL_TEXTURE_2D, 0, internal, w, h, 0, format, type, (ByteBuffer) null);
        int filter = linear ? GL11.GL_LINEAR : GL11.GL_NEAREST;
        GlStateManager._texParameter(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MIN_FILTER, filter);
        GlStateManager._texParameter(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MAG_FILTER, filter);
        // Clamping stops linear sampling at the border from blending in texels from the opposite
        // edge.
        GlStateManager._texParameter(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_S, GL12.GL_CLAMP_TO_EDGE);
        GlStateManager._texParameter(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_T, GL12.GL_CLAMP_TO_EDGE);
        return id;
    }

    /**
     * Creates an FBO with colour textures at GL_COLOR_ATTACHMENT0 + index and the given depth texture,
     * leaving it bound.
     */
    public static int framebuffer(int[] colours, int depth) {
        int fbo = GlStateManager.glGenFramebuffers();
        // The new FBO stays bound, so draws go to it until another framebuffer is bound, e.g. by
        // done.
        GlStateManager._glBindFramebuffer(GL30.GL_FRAMEBUFFER, fbo);
        attach(colours, depth);
        return fbo;
    }

    /** (Re)attaches the target textures to the currently bound FBO, recomputing the draw buffers. */
    static void attach(int[] colours, int depth) {
        int n = 0;
        for (int i = 0; i < colours.length; i++) {
            GL30.glFramebufferTexture2D(GL30.GL_FRAMEBUFFER, GL30.GL_COLOR_ATTACHMENT0 + i, GL11.GL_TEXTURE_2D, colours[i], 0);
            // n ends one past the last non-zero texture; a 0 entry detaches that slot. Slots
            // beyond colours.length are left as they were.
            if (colours[i] != 0) n = i + 1;
        }
        // A depth of 0 detaches the depth attachment.
        GL30.glFramebufferTexture2D(GL30.GL_FRAMEBUFFER, GL30.GL_DEPTH_ATTACHMENT, GL11.GL_TEXTURE_2D, depth, 0);
        // Draw buffers run up to the last populated slot; empty slots in between map to GL_NONE.
        try (MemoryStack stack = MemoryStack.stackPush()) {
            // With no colour textures, no colour is written, which suits depth-only targets.
            if (n == 0) {
                GL11.glDrawBuffer(GL11.GL_NONE);
            } else {
                IntBuffer buffers = stack.mallocInt(n);
                for (int i = 0; i < n; i++) {
                    // For example colours {a, 0, b} give n = 3 and draw buffers {ATTACHMENT0,
                    // NONE, ATTACHMENT2}.
                    buffers.put(colours[i] != 0 ? GL30.GL_COLOR_ATTACHMENT0 + i : GL11.GL_NONE);
                }
                buffers.flip();
                GL20.glDrawBuffers(buffers);
            }
        }
    }

    public static void deleteTexture(int id) {
        // Ids of 0 or below are ignored, so fields that were never created can be passed.
        if (id > 0) TextureUtil.releaseTextureId(id);
    }

    public static void deleteFramebuffer(int id) {
        if (id > 0) GlStateManager._glDeleteFramebuffers(id);
    }

    /** Fullscreen triangle from gl_VertexID: no VBO needed beyond a shared empty VAO. */
    public static void fullscreen() {
        // The VAO is created on first use and kept; the draw needs no attributes, only a bound
        // VAO.
        if (emptyVao == 0) emptyVao = GL30.glGenVertexArrays();
        GlStateManager._glBindVertexArray(emptyVao);
        // With SCREENQUAD, ids 0, 1 and 2 give uv (0,0), (2,0) and (0,2), so the positions
        // (-1,-1), (3,-1) and (-1,3) make one triangle that covers the whole viewport.
        GL11.glDrawArrays(GL11.GL_TRIANGLES, 0, 3);
    }

    private static int emptyVao;

    // --- state ----------------------------------------------------------------------------------------------------

    public enum Blend {
        NONE, ADD, LIGHTNING, TRANSLUCENT, PREMULTIPLIED
    }

    public static void blend(Blend blend) {
        switch (blend) {
            case NONE -> RenderSystem.disableBlend();
            case ADD -> {
                RenderSystem.enableBlend();
                // ADD: result = src + dst.
                RenderSystem.blendFunc(GlStateManager.class_4535.ONE, GlStateManager.class_4534.ONE);
            }
            case LIGHTNING -> {
                RenderSystem.enableBlend();
                // LIGHTNING: result = src * srcAlpha + dst, so alpha scales the glow without
                // darkening what is behind it.
                RenderSystem.blendFunc(GlStateManager.class_4535.SRC_ALPHA, GlStateManager.class_4534.ONE);
            }
            case TRANSLUCENT -> {
                RenderSystem.enableBlend();
                // TRANSLUCENT: colour = src * srcAlpha + dst * (1 - srcAlpha), while alpha =
                // srcAlpha + dstAlpha * (1 - srcAlpha).
                RenderSystem.blendFuncSeparate(GlStateManager.class_4535.SRC_ALPHA,
                        GlStateManager.class_4534.ONE_MINUS_SRC_ALPHA,
                        GlStateManager.class_4535.ONE, GlStateManager.class_4534.ONE_MINUS_SRC_ALPHA);
            }
            case PREMULTIPLIED -> {
                RenderSystem.enableBlend();
                // PREMULTIPLIED: result = src + dst * (1 - srcAlpha), for colours already
                // multiplied by their alpha.
                RenderSystem.blendFunc(GlStateManager.class_4535.ONE, GlStateManager.class_4534.ONE_MINUS_SRC_ALPHA);
            }
        }
    }

    /**
     * A growable CPU-side quad mesh written through the vertex consumer API and drawn with a shared quad
     * index buffer. Vertex = position3 (float) + uv2 (float) + colour (4 bytes), 24 bytes each.
     */
    static final class Mesh implements class_4588 {
        /**
         * 4096 bytes hold 170 whole vertices before the first doubling.
         */
        private ByteBuffer data = MemoryUtil.memAlloc(4096);
        private int vertices;

        /**
         * Keeps the allocation, so later frames reuse the grown buffer.
         */
        void clear() {
            data.clear();
            vertices = 0;
        }

        void free() {
            // Nulling data makes a second free do nothing.
            if (data != null) { MemoryUtil.memFree(data); data = null; }
        }

        int vertices() {
            return vertices;
        }

        private void grow() {
            // Only method_22912 calls this, and it checks for one full vertex; the patch methods
            // write inside bytes already written.
            if (data.remaining() < 24) {
                ByteBuffer bigger = MemoryUtil.memAlloc(data.capacity() * 2);
                // flip limits the copy to the written bytes, and the copy leaves bigger positioned
                // at their end, so writing continues where it stopped.
                data.flip();
                bigger.put(data);
                MemoryUtil.memFree(data);
                data = bigger;
            }
        }

        @Override
        public class_4588 method_22912(float x, float y, float z) {
            // Writes a whole vertex with zero uv and white colour; the following calls patch it in place.
            grow();
            // The colour bytes are all 0xff, so byte order does not matter here.
            data.putFloat(x).putFloat(y).putFloat(z).putFloat(0f).putFloat(0f).putInt(0xffffffff);
            vertices++;
            return this;
        }

        @Override
        public class_4588 method_1336(int r, int g, int b, int a) {
            // Patches the colour of the last vertex written.
            int at = data.position() - 4;
            data.put(at, (byte) r).put(at + 1, (byte) g).put(at + 2, (byte) b).put(at + 3, (byte) a);
            return this;
        }

        @Override
        public class_4588 method_22913(float u, float v) {
            // In the 24-byte layout uv sits at bytes 12 to 19, so with the position at 24 after a
            // vertex, uv is written at offsets 12 and 16.
            int at = data.position() - 12;
            data.putFloat(at, u).putFloat(at + 4, v);
            return this;
        }

        @Override
        public class_4588 method_60796(int u, int v) {
            // Returns this without writing, so call chains continue and the vertex keeps only
            // position, uv and colour.
            return this;
        }

        @Override
        public class_4588 method_22921(int u, int v) {
            // Returns this without writing anything.
            return this;
        }

        @Override
        public class_4588 method_22914(float x, float y, float z) {
            // Returns this without writing anything.
            return this;
        }

            void draw() {
                // Fewer than four vertices make no full quad; any vertices beyond a multiple of
                // four are also left undrawn.
                if (vertices < 4) return;
                if (meshVao == 0) {
                    meshVao = GL30.glGenVertexArrays();
                    meshVbo = GL15.glGenBuffers();
                    meshEbo = GL15.glGenBuffers();
                }
                GlStateManager._glBindVertexArray(meshVao);
                GL15.glBindBuffer(GL15.GL_ARRAY_BUFFER, meshVbo);
                // duplicate gives a separate position and limit, so flipping it does not move
                // data's write position.
                ByteBuffer slice = data.duplicate().order(ByteOrder.nativeOrder());
                slice.flip();
                GL15.glBufferData(GL15.GL_ARRAY_BUFFER, slice, GL15.GL_STREAM_DRAW);
                GL20.glEnableVertexAttribArray(0);
                // Attributes 0, 1 and 2 read position, uv and normalized colour bytes, so shaders
                // drawing this mesh must declare their inputs at those locations.
                GL20.glVertexAttribPointer(0, 3, GL11.GL_FLOAT, false, 24, 0);
                GL20.glEnableVertexAttribArray(1);
                GL20.glVertexAttribPointer(1, 2, GL11.GL_FLOAT, false, 24, 12);
                GL20.glEnableVertexAttribArray(2);
                GL20.glVertexAttribPointer(2, 4, GL11.GL_UNSIGNED_BYTE, true, 24, 20);
                // Shared quad index buffer, grown as needed: two triangles per four corners.
                int quads = vertices / 4;
                GL15.glBindBuffer(GL15.GL_ELEMENT_ARRAY_BUFFER, meshEbo);
                if (meshEboQuads < quads) {
                    // Growth at least doubles: with 0 prepared, 2 quads build 2; then 25 quads
                    // build max(25, 4) = 25; then 30 build max(30, 50) = 50.
                    int n = Math.max(quads, meshEboQuads * 2);
                    ByteBuffer idx = MemoryUtil.memAlloc(n * 6 * 4);
                    for (int q = 0; q < n; q++) {
                        int b = q * 4;
                        // Quad 1 gives 4,5,6 and 6,7,4.
                        idx.putInt(b).putInt(b + 1).putInt(b + 2)
                            .putInt(b + 2).putInt(b + 3).putInt(b);
                    }
                    idx.flip();
                    GL15.glBufferData(GL15.GL_ELEMENT_ARRAY_BUFFER, idx, GL15.GL_STATIC_DRAW);
                    MemoryUtil.memFree(idx);
                    meshEboQuads = n;
                }
                // The element buffer is bound while the VAO is bound, so the VAO keeps it and
                // later draws that skip the rebuild still use it.
                GL11.glDrawElements(GL11.GL_TRIANGLES, quads * 6, GL11.GL_UNSIGNED_INT, 0);
            }
    }

    /**
     * Shared by every Mesh: the VBO is overwritten on each draw, and meshEboQuads counts the quads
     * the index buffer covers.
     */
    private static int meshVao, meshVbo, meshEbo, meshEboQuads;

    /** Hands GL state back to Minecraft: unbinds our program, VAO and buffers and restores default state. */
    public static void done() {
        // Program, VAO, array buffer, texture unit, depth, colour mask, blend and cull are all
        // reset, and the accessor's recorded program id is set to -1.
        GlStateManager._glUseProgram(0);
        ShaderInstanceAccessor.downfall$setLastProgramId(-1);
        GlStateManager._glBindVertexArray(0);
        GL15.glBindBuffer(GL15.GL_ARRAY_BUFFER, 0);
        class_286.method_43436();
        RenderSystem.activeTexture(GL13.GL_TEXTURE0);
        RenderSystem.depthMask(true);
        RenderSystem.colorMask(true, true, true, true);
        RenderSystem.enableDepthTest();
        RenderSystem.depthFunc(GL11.GL_LEQUAL);
        RenderSystem.disableBlend();
        RenderSystem.defaultBlendFunc();
        RenderSystem.enableCull();
        class_310.method_1551().method_1522().method_1235(true);
    }

    /** Deletes every program in the list. */
    static void release(List<Program> programs) {
        // Entries are deleted but stay in the list; each Program's delete does nothing when called
        // again, and clearing the list is the caller's job.
        for (Program p : programs) p.delete();
    }

    /** Creates an empty program list. */
    static List<Program> list() {
        return new ArrayList<>();
    }
}
