// Stand-in for SpongePowered Mixin's runtime: a java agent that merges the mod's mixins into their targets as they load.
package org.spongepowered.asm.launch;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.Instrumentation;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.ProtectionDomain;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.Type;
import org.objectweb.asm.commons.ClassRemapper;
import org.objectweb.asm.commons.SimpleRemapper;
import org.objectweb.asm.tree.AbstractInsnNode;
import org.objectweb.asm.tree.AnnotationNode;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.FieldInsnNode;
import org.objectweb.asm.tree.FieldNode;
import org.objectweb.asm.tree.InsnList;
import org.objectweb.asm.tree.InsnNode;
import org.objectweb.asm.tree.LdcInsnNode;
import org.objectweb.asm.tree.MethodInsnNode;
import org.objectweb.asm.tree.MethodNode;
import org.objectweb.asm.tree.TypeInsnNode;
import org.objectweb.asm.tree.VarInsnNode;

public final class MixinAgent implements ClassFileTransformer, Opcodes {
    private static final String MIXIN = "Lorg/spongepowered/asm/mixin/Mixin;";
    private static final String SHADOW = "Lorg/spongepowered/asm/mixin/Shadow;";
    private static final String ACCESSOR = "Lorg/spongepowered/asm/mixin/gen/Accessor;";
    private static final String INJECT = "Lorg/spongepowered/asm/mixin/injection/Inject;";
    private static final String CI = "org/spongepowered/asm/mixin/injection/callback/CallbackInfo";
    private static final String CIR = "org/spongepowered/asm/mixin/injection/callback/CallbackInfoReturnable";
    private static final String[] BOXES = {null, "java/lang/Boolean", "java/lang/Character", "java/lang/Byte",
            "java/lang/Short", "java/lang/Integer", "java/lang/Float", "java/lang/Long", "java/lang/Double"};

    private final Map<String, List<byte[]>> mixins = new HashMap<>();

    private MixinAgent() {
    }

    public static void premain(String args, Instrumentation inst) {
        MixinAgent agent = new MixinAgent();
        ClassLoader loader = ClassLoader.getSystemClassLoader();
        try {
            Enumeration<URL> mods = loader.getResources("fabric.mod.json");
            while (mods.hasMoreElements()) {
                JsonElement configs;
                try (InputStream in = mods.nextElement().openStream()) {
                    configs = parse(in).get("mixins");
                }
                if (configs == null) continue;
                for (JsonElement config : configs.getAsJsonArray()) {
                    try {
                        agent.loadConfig(loader, config.getAsString());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        inst.addTransformer(agent);
    }

    private static JsonObject parse(InputStream in) {
        return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
    }

    private static byte[] read(ClassLoader loader, String name) throws IOException {
        try (InputStream in = loader.getResourceAsStream(name)) {
            if (in == null) throw new IOException("Mixin resource not found: " + name);
            return in.readAllBytes();
        }
    }

    private void loadConfig(ClassLoader loader, String name) throws IOException {
        JsonObject config;
        try (InputStream in = loader.getResourceAsStream(name)) {
            if (in == null) throw new IOException("Mixin config not found: " + name);
            config = parse(in);
        }
        String pkg = config.has("package") ? config.get("package").getAsString() + "." : "";
        // Both the client and the server lists load on every run, while Mixin applies each only on
        // its own side; other config keys, such as refmap and priority, are ignored here.
        for (String key : new String[] {"mixins", "client", "server"}) {
            if (!config.has(key)) continue;
            for (JsonElement entry : config.getAsJsonArray(key)) {
                byte[] bytes = read(loader, (pkg + entry.getAsString()).replace('.', '/') + ".class");
                ClassNode node = new ClassNode();
                new ClassReader(bytes).accept(node, ClassReader.SKIP_CODE);
                AnnotationNode mixin = annotation(node.visibleAnnotations, node.invisibleAnnotations, MIXIN);
                if (mixin == null) throw new IllegalStateException(node.name + " has no @Mixin");
                for (Object target : (List<?>) value(mixin, "value")) {
                    mixins.computeIfAbsent(((Type) target).getInternalName(), k -> new ArrayList<>()).add(bytes);
                }
            }
        }
    }

    @Override
    public byte[] transform(ClassLoader loader, String className, Class<?> redefined, ProtectionDomain domain, byte[] bytes) {
        List<byte[]> applied = className == null ? null : mixins.get(className);
        if (applied == null) return null;
        try {
            return apply(loader == null ? ClassLoader.getSystemClassLoader() : loader, bytes, applied);
        } catch (Throwable t) {
            System.err.println("Mixin: failed to transform " + className);
            t.printStackTrace();
            return null;
        }
    }

    private static byte[] apply(ClassLoader loader, byte[] bytes, List<byte[]> applied) {
        ClassNode target = new ClassNode();
        new ClassReader(bytes).accept(target, ClassReader.SKIP_FRAMES);
        List<MethodNode> handlers = new ArrayList<>();
        for (byte[] mixinBytes : applied) {
            ClassReader reader = new ClassReader(mixinBytes);
            ClassNode mixin = new ClassNode();
            if ((reader.getAccess() & ACC_INTERFACE) != 0) {
                reader.accept(mixin, ClassReader.SKIP_FRAMES);
                addInterface(target, mixin.name);
                mergeAccessors(target, mixin);
            } else {
                reader.accept(new ClassRemapper(mixin, new SimpleRemapper(reader.getClassName(), target.name)), ClassReader.SKIP_FRAMES);
                mergeMembers(target, mixin, handlers);
            }
            mixin.interfaces.forEach(itf -> addInterface(target, itf));
            if ((mixin.version & 0xFFFF) > (target.version & 0xFFFF)) target.version = mixin.version;
        }
        for (MethodNode handler : handlers) {
            AnnotationNode inject = annotation(handler.visibleAnnotations, handler.invisibleAnnotations, INJECT);
            for (Object selector : (List<?>) value(inject, "method")) {
                boolean found = false;
                for (MethodNode method : target.methods) {
                    if (method != handler && method.instructions.size() > 0 && matches(method, (String) selector)) {
                        found = true;
                        for (Object at : (List<?>) value(inject, "at")) {
                            inject(target, method, handler, (String) value((AnnotationNode) at, "value"));
                        }
                    }
                }
                if (!found) System.err.println("Mixin: no method " + selector + " in " + target.name + " for " + handler.name);
            }
        }
        ClassWriter writer = new ClassWriter(ClassWriter.COMPUTE_FRAMES) {
            @Override
            protected String getCommonSuperClass(String a, String b) {
                return commonSuperClass(loader, a, b);
            }
        };
        target.accept(writer);
        return writer.toByteArray();
    }

    private static void mergeAccessors(ClassNode target, ClassNode mixin) {
        for (MethodNode m : mixin.methods) {
            AnnotationNode accessor = annotation(m.visibleAnnotations, m.invisibleAnnotations, ACCESSOR);
            if (accessor == null) continue;
            // The field name comes only from the annotation's value, while Mixin can also infer it
            // from a get or is prefix in the method name.
            String field = (String) value(accessor, "value");
            Type type = Type.getReturnType(m.desc);
            String desc = target.fields.stream().filter(f -> f.name.equals(field)).map(f -> f.desc)
                    .findFirst().orElse(type.getDescriptor());
            MethodNode getter = new MethodNode(ACC_PUBLIC, m.name, m.desc, null, null);
            getter.instructions.add(new VarInsnNode(ALOAD, 0));
            getter.instructions.add(new FieldInsnNode(GETFIELD, target.name, field, desc));
            getter.instructions.add(new InsnNode(type.getOpcode(IRETURN)));
            putMethod(target, getter);
        }
    }

    private static void mergeMembers(ClassNode target, ClassNode mixin, List<MethodNode> handlers) {
        for (FieldNode f : mixin.fields) {
            if (annotation(f.visibleAnnotations, f.invisibleAnnotations, SHADOW) != null) continue;
            target.fields.removeIf(existing -> existing.name.equals(f.name));
            target.fields.add(f);
        }
        for (MethodNode m : mixin.methods) {
            if ((m.access & ACC_ABSTRACT) != 0 || m.name.equals("<init>") || m.name.equals("<clinit>")
                    || annotation(m.visibleAnnotations, m.invisibleAnnotations, SHADOW) != null) continue;
            // Merged methods keep their own names here, while Mixin renames injector handlers with
            // a unique prefix, so a handler here replaces any target method with the same name and
            // descriptor.
            putMethod(target, m);
            if (annotation(m.visibleAnnotations, m.invisibleAnnotations, INJECT) != null) handlers.add(m);
        }
    }

    private static void putMethod(ClassNode target, MethodNode m) {
        target.methods.removeIf(existing -> existing.name.equals(m.name) && existing.desc.equals(m.desc));
        target.methods.add(m);
    }

    private static void addInterface(ClassNode target, String itf) {
        if (!target.interfaces.contains(itf)) target.interfaces.add(itf);
    }

    private static boolean matches(MethodNode method, String selector) {
        int paren = selector.indexOf('(');
        if (paren < 0) return method.name.equals(selector);
        return method.name.equals(selector.substring(0, paren)) && method.desc.equals(selector.substring(paren));
    }

    private static void inject(ClassNode owner, MethodNode method, MethodNode handler, String at) {
        if (at.equals("HEAD")) {
            AbstractInsnNode superCall = method.name.equals("<init>") ? superCall(owner, method) : null;
            if (superCall != null) method.instructions.insert(superCall, call(owner, method, handler, null));
            else method.instructions.insert(call(owner, method, handler, null));
            return;
        }
        // Only HEAD, TAIL and RETURN are accepted, while Mixin supports further points such as
        // INVOKE and FIELD.
        if (!at.equals("TAIL") && !at.equals("RETURN")) throw new IllegalArgumentException("Unsupported @At(\"" + at + "\")");
        List<AbstractInsnNode> returns = new ArrayList<>();
        for (AbstractInsnNode insn : method.instructions) {
            if (insn.getOpcode() >= IRETURN && insn.getOpcode() <= RETURN) returns.add(insn);
        }
        if (at.equals("TAIL") && !returns.isEmpty()) returns = returns.subList(returns.size() - 1, returns.size());
        for (AbstractInsnNode ret : returns) method.instructions.insertBefore(ret, call(owner, method, handler, ret));
    }

    private static AbstractInsnNode superCall(ClassNode owner, MethodNode ctor) {
        for (AbstractInsnNode insn : ctor.instructions) {
            if (insn.getOpcode() == INVOKESPECIAL && insn instanceof MethodInsnNode call && call.name.equals("<init>")
                    && (call.owner.equals(owner.superName) || call.owner.equals(owner.name))) return insn;
        }
        return null;
    }

    private static InsnList call(ClassNode owner, MethodNode method, MethodNode handler, AbstractInsnNode ret) {
        InsnList list = new InsnList();
        Type[] handlerArgs = Type.getArgumentTypes(handler.desc);
        Type[] methodArgs = Type.getArgumentTypes(method.desc);
        Type returnType = Type.getReturnType(method.desc);
        boolean returnable = handlerArgs[handlerArgs.length - 1].getInternalName().equals(CIR);
        boolean withValue = returnable && ret != null && ret.getOpcode() != RETURN;
        int valueSlot = method.maxLocals;
        if (withValue) {
            method.maxLocals += returnType.getSize();
            list.add(new VarInsnNode(returnType.getOpcode(ISTORE), valueSlot));
        }
        boolean staticHandler = (handler.access & ACC_STATIC) != 0;
        if (!staticHandler) list.add(new VarInsnNode(ALOAD, 0));
        int slot = (method.access & ACC_STATIC) != 0 ? 0 : 1;
        for (int i = 0; i < handlerArgs.length - 1; i++) {
            list.add(new VarInsnNode(methodArgs[i].getOpcode(ILOAD), slot));
            slot += methodArgs[i].getSize();
        }
        String info = returnable ? CIR : CI;
        list.add(new TypeInsnNode(NEW, info));
        list.add(new InsnNode(DUP));
        list.add(new LdcInsnNode(method.name));
        if (withValue) {
            list.add(new VarInsnNode(returnType.getOpcode(ILOAD), valueSlot));
            String box = returnType.getSort() <= Type.DOUBLE ? BOXES[returnType.getSort()] : null;
            if (box != null) {
                list.add(new MethodInsnNode(INVOKESTATIC, box, "valueOf", "(" + returnType.getDescriptor() + ")L" + box + ";", false));
            }
        }
        list.add(new MethodInsnNode(INVOKESPECIAL, info, "<init>",
                withValue ? "(Ljava/lang/String;Ljava/lang/Object;)V" : "(Ljava/lang/String;)V", false));
        int opcode = staticHandler ? INVOKESTATIC : (handler.access & ACC_PRIVATE) != 0 ? INVOKESPECIAL : INVOKEVIRTUAL;
        list.add(new MethodInsnNode(opcode, owner.name, handler.name, handler.desc, (owner.access & ACC_INTERFACE) != 0));
        // The injected code never checks isCancelled after the handler and reloads the stored
        // value, so neither cancel() nor a return value set by the handler changes the method's
        // result, unlike Mixin with cancellable set.
        if (withValue) list.add(new VarInsnNode(returnType.getOpcode(ILOAD), valueSlot));
        return list;
    }

    private static String commonSuperClass(ClassLoader loader, String a, String b) {
        List<String> chain = new ArrayList<>();
        for (String c = a; c != null; c = superName(loader, c)) chain.add(c);
        for (String c = b; c != null; c = superName(loader, c)) {
            if (chain.contains(c)) return c;
        }
        return "java/lang/Object";
    }

    private static String superName(ClassLoader loader, String name) {
        try (InputStream in = loader.getResourceAsStream(name + ".class")) {
            if (in == null) return null;
            ClassReader reader = new ClassReader(in);
            return (reader.getAccess() & ACC_INTERFACE) != 0 ? null : reader.getSuperName();
        } catch (IOException e) {
            return null;
        }
    }

    private static AnnotationNode annotation(List<AnnotationNode> visible, List<AnnotationNode> invisible, String desc) {
        for (List<AnnotationNode> list : Arrays.asList(visible, invisible)) {
            if (list == null) continue;
            for (AnnotationNode node : list) {
                if (node.desc.equals(desc)) return node;
            }
        }
        return null;
    }

    private static Object value(AnnotationNode node, String key) {
        if (node.values != null) {
            for (int i = 0; i < node.values.size(); i += 2) {
                if (node.values.get(i).equals(key)) return node.values.get(i + 1);
            }
        }
        return null;
    }
}
