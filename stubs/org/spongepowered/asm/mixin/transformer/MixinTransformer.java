// Stand-in for SpongePowered Mixin: the transformer that applies mixins to target classes with ASM.
package org.spongepowered.asm.mixin.transformer;

import java.io.InputStream;
import java.lang.instrument.ClassFileTransformer;
import java.security.ProtectionDomain;
import java.util.*;

import org.objectweb.asm.*;
import org.objectweb.asm.tree.*;

/**
 * Applies the supported subset of Mixin: accessor/invoker interfaces (instance, and static accessors
 * on the interface itself), class mixins whose non-shadow members are copied into the target,
 * {@code @Inject} at HEAD, TAIL, RETURN and INVOKE, and {@code @Redirect} of an INVOKE. A required
 * injection that finds nothing makes the target's static initializer throw.
 */
public final class MixinTransformer implements ClassFileTransformer, Opcodes {
    private static final String MIXIN = "Lorg/spongepowered/asm/mixin/Mixin;";
    private static final String SHADOW = "Lorg/spongepowered/asm/mixin/Shadow;";
    private static final String ACCESSOR = "Lorg/spongepowered/asm/mixin/gen/Accessor;";
    private static final String INVOKER = "Lorg/spongepowered/asm/mixin/gen/Invoker;";
    private static final String INJECT = "Lorg/spongepowered/asm/mixin/injection/Inject;";
    private static final String REDIRECT = "Lorg/spongepowered/asm/mixin/injection/Redirect;";
    private static final String CI = "org/spongepowered/asm/mixin/injection/callback/CallbackInfo";
    private static final String CIR = "org/spongepowered/asm/mixin/injection/callback/CallbackInfoReturnable";
    private static final String[] BOXES = {null, "java/lang/Boolean", "java/lang/Character", "java/lang/Byte",
            "java/lang/Short", "java/lang/Integer", "java/lang/Float", "java/lang/Long", "java/lang/Double"};

    private record MixinInfo(ClassNode node, List<String> targets, int priority, int order, int defaultRequire) {
        boolean isInterface() {
            return (node.access & ACC_INTERFACE) != 0;
        }
    }

    private final Map<String, List<MixinInfo>> byTarget = new HashMap<>();
    private final Map<String, MixinInfo> staticAccessorInterfaces = new HashMap<>();
    private int order;

    /** Registers a mixin class from its bytes. */
    public void add(byte[] bytes, int defaultRequire) {
        ClassNode node = read(bytes);
        AnnotationNode mixin = annotation(node.visibleAnnotations, node.invisibleAnnotations, MIXIN);
        if (mixin == null) {
            System.err.println("[Mixin] " + node.name + " has no @Mixin annotation");
            return;
        }
        List<String> targets = new ArrayList<>();
        for (Object type : list(value(mixin, "value"))) targets.add(((Type) type).getInternalName());
        for (Object name : list(value(mixin, "targets"))) targets.add(((String) name).replace('.', '/'));
        Object priority = value(mixin, "priority");
        MixinInfo info = new MixinInfo(node, targets, priority == null ? 1000 : (Integer) priority, order++,
                defaultRequire);
        for (String target : targets) byTarget.computeIfAbsent(target, key -> new ArrayList<>()).add(info);
        if (info.isInterface() && !targets.isEmpty()) {
            for (MethodNode method : node.methods) {
                if (isStatic(method.access) && annotation(method, ACCESSOR) != null) {
                    staticAccessorInterfaces.put(node.name, info);
                }
            }
        }
    }

    @Override
    public byte[] transform(ClassLoader loader, String name, Class<?> redefined, ProtectionDomain domain,
            byte[] bytes) {
        if (name == null || redefined != null) return null;
        List<MixinInfo> mixins = byTarget.get(name); // filled in premain, read-only afterwards
        MixinInfo accessorInterface = staticAccessorInterfaces.get(name);
        if (mixins == null && accessorInterface == null) return null;
        return transform(name, bytes, mixins, accessorInterface,
                loader != null ? loader : ClassLoader.getSystemClassLoader());
    }

    private synchronized byte[] transform(String name, byte[] bytes, List<MixinInfo> mixins,
            MixinInfo accessorInterface, ClassLoader resources) {
        List<String> errors = new ArrayList<>();
        try {
            ClassNode target = read(bytes);
            if (accessorInterface != null) implementStaticAccessors(target, accessorInterface);
            if (mixins != null) apply(target, mixins, errors);
            if (errors.isEmpty()) return write(target, resources);
        } catch (Throwable failure) {
            failure.printStackTrace();
            errors.add(failure.toString());
        }
        // A failed apply still lets the target load, with a static initializer that throws the
        // collected messages on first use; Mixin itself raises an error while transforming the
        // class instead.
        return failing(bytes, name, errors, resources);
    }

    // ---- applying -------------------------------------------------------------------------------

    private void apply(ClassNode target, List<MixinInfo> mixins, List<String> errors) {
        List<MixinInfo> sorted = new ArrayList<>(mixins);
        sorted.sort(Comparator.comparingInt(MixinInfo::priority).thenComparingInt(MixinInfo::order));
        List<MethodNode> originals = new ArrayList<>(target.methods);
        // HEAD code goes before this label, so later (higher priority number) handlers run later.
        Map<MethodNode, LabelNode> heads = new IdentityHashMap<>();
        for (MethodNode method : originals) {
            if (method.instructions.size() == 0) continue;
            LabelNode head = new LabelNode();
            method.instructions.insert(head);
            heads.put(method, head);
        }
        Set<AbstractInsnNode> injected = Collections.newSetFromMap(new IdentityHashMap<>());
        Context context = new Context(target, originals, heads, injected, errors);
        for (MixinInfo mixin : sorted) {
            if (mixin.isInterface()) applyAccessors(target, mixin, errors);
            else applyClassMixin(context, mixin);
        }
    }

    private record Context(ClassNode target, List<MethodNode> originals, Map<MethodNode, LabelNode> heads,
            Set<AbstractInsnNode> injected, List<String> errors) {
    }

    private void applyAccessors(ClassNode target, MixinInfo mixin, List<String> errors) {
        if (!target.interfaces.contains(mixin.node().name)) target.interfaces.add(mixin.node().name);
        for (MethodNode method : mixin.node().methods) {
            // The field or method name is taken only from the annotation's value, so an annotation
            // without one matches nothing here; Mixin infers the name from the method name (getX
            // or setX, callX or invokeX) when the value is empty.
            String accessor = stringValue(annotation(method, ACCESSOR), "value");
            String invoker = stringValue(annotation(method, INVOKER), "value");
            String where = mixin.node().name + "." + method.name + ": ";
            if (accessor != null) {
                FieldNode field = field(target, accessor);
                if (field == null) {
                    errors.add(where + "no field " + accessor + " in the target");
                } else if (isStatic(method.access)) {
                    field.access = (field.access & ~(ACC_PRIVATE | ACC_PROTECTED)) | ACC_PUBLIC;
                } else {
                    // Each instance accessor is given a getter body whatever its descriptor; Mixin
                    // also generates a setter for an accessor that takes one argument and returns
                    // void.
                    Type type = Type.getReturnType(method.desc);
                    MethodNode getter = generated(method);
                    if (!isStatic(field.access)) getter.instructions.add(new VarInsnNode(ALOAD, 0));
                    getter.instructions.add(new FieldInsnNode(isStatic(field.access) ? GETSTATIC : GETFIELD,
                            target.name, field.name, field.desc));
                    getter.instructions.add(new InsnNode(type.getOpcode(IRETURN)));
                    target.methods.add(getter);
                }
            } else if (invoker != null && !isStatic(method.access)) {
                MethodNode called = method(target, invoker, method.desc);
                if (called == null) {
                    errors.add(where + "no method " + invoker + method.desc + " in the target");
                    continue;
                }
                MethodNode bridge = generated(method);
                int opcode = isStatic(called.access) ? INVOKESTATIC
                        : (called.access & ACC_PRIVATE) != 0 ? INVOKESPECIAL : INVOKEVIRTUAL;
                if (opcode != INVOKESTATIC) bridge.instructions.add(new VarInsnNode(ALOAD, 0));
                loadArgs(bridge.instructions, Type.getArgumentTypes(method.desc), 1);
                bridge.instructions.add(new MethodInsnNode(opcode, target.name, called.name, called.desc,
                        (target.access & ACC_INTERFACE) != 0));
                bridge.instructions.add(new InsnNode(Type.getReturnType(method.desc).getOpcode(IRETURN)));
                target.methods.add(bridge);
            }
        }
    }

    private static MethodNode generated(MethodNode method) {
        return new MethodNode(ACC_PUBLIC | ACC_SYNTHETIC, method.name, method.desc, null,
                method.exceptions.toArray(new String[0]));
    }

    /** Gives a static {@code @Accessor} method of a mixin interface a body that reads the target's field. */
    private void implementStaticAccessors(ClassNode itf, MixinInfo mixin) {
        String owner = mixin.targets().get(0);
        for (MethodNode method : itf.methods) {
            String field = stringValue(annotation(method, ACCESSOR), "value");
            if (field == null || !isStatic(method.access)) continue;
            Type type = Type.getReturnType(method.desc);
            method.instructions.clear();
            method.tryCatchBlocks.clear();
            method.localVariables = null;
            method.instructions.add(new FieldInsnNode(GETSTATIC, owner, field, type.getDescriptor()));
            method.instructions.add(new InsnNode(type.getOpcode(IRETURN)));
        }
    }

    private void applyClassMixin(Context context, MixinInfo mixin) {
        ClassNode target = context.target();
        Remap remap = new Remap(mixin.node().name, target.name);
        for (FieldNode field : mixin.node().fields) {
            if (annotation(field.visibleAnnotations, field.invisibleAnnotations, SHADOW) != null) continue;
            target.fields.add(new FieldNode(field.access, field.name, remap.desc(field.desc), null, field.value));
        }
        List<MethodNode> sources = new ArrayList<>();
        for (MethodNode method : mixin.node().methods) {
            // Mixin constructors and static initializers are skipped, so only a field's constant
            // value reaches the target; Mixin merges field initializers from the mixin into the
            // target's constructors and static initializer.
            if (method.name.equals("<init>") || method.name.equals("<clinit>")
                    || (method.access & ACC_ABSTRACT) != 0 || annotation(method, SHADOW) != null) continue;
            String desc = remap.desc(method.desc);
            String name = method.name;
            for (int n = 1; method(target, name, desc) != null || remap.renames.containsValue(name); n++) {
                name = method.name + "$mixin" + n;
            }
            remap.renames.put(method.name + method.desc, name);
            sources.add(method);
        }
        List<MethodNode> copies = new ArrayList<>();
        for (MethodNode method : sources) {
            MethodNode copy = new MethodNode(method.access, remap.renames.get(method.name + method.desc),
                    remap.desc(method.desc), null, method.exceptions.toArray(new String[0]));
            method.accept(copy);
            remap.apply(copy);
            target.methods.add(copy);
            copies.add(copy);
        }
        for (int i = 0; i < sources.size(); i++) {
            MethodNode source = sources.get(i);
            String where = mixin.node().name + "." + source.name + ": ";
            AnnotationNode inject = annotation(source, INJECT);
            AnnotationNode redirect = annotation(source, REDIRECT);
            if (inject != null) inject(context, copies.get(i), inject, mixin, where);
            if (redirect != null) redirect(context, copies.get(i), redirect, mixin, where);
        }
    }

    private static int required(AnnotationNode annotation, MixinInfo mixin) {
        Object require = value(annotation, "require");
        int value = require == null ? -1 : (Integer) require;
        return value >= 0 ? value : mixin.defaultRequire();
    }

    private static List<MethodNode> targetMethods(Context context, AnnotationNode annotation) {
        List<Object> names = list(value(annotation, "method"));
        List<MethodNode> found = new ArrayList<>();
        for (MethodNode method : context.originals()) {
            // Method selectors are compared with plain method names, so a selector that carries a
            // descriptor or a wildcard matches nothing; Mixin accepts both forms.
            if (names.contains(method.name) && method.instructions.size() > 0) found.add(method);
        }
        return found;
    }

    // ---- @Inject --------------------------------------------------------------------------------

    private void inject(Context context, MethodNode handler, AnnotationNode inject, MixinInfo mixin, String where) {
        boolean cancellable = Boolean.TRUE.equals(value(inject, "cancellable"));
        int count = 0;
        boolean fitted = false;
        List<MethodNode> candidates = targetMethods(context, inject);
        for (MethodNode method : candidates) {
            if (!fits(method, handler)) continue;
            fitted = true;
            for (Object at : list(value(inject, "at"))) {
                AnnotationNode point = (AnnotationNode) at;
                String kind = stringValue(point, "value");
                boolean returning = kind.equals("TAIL") || kind.equals("RETURN");
                for (AbstractInsnNode anchor : points(context, method, point, kind)) {
                    InsnList code = callback(context.target(), method, handler, cancellable, returning);
                    for (AbstractInsnNode insn = code.getFirst(); insn != null; insn = insn.getNext()) {
                        context.injected().add(insn);
                    }
                    String[] shift = (String[]) value(point, "shift");
                    // ASM gives an enum annotation value as a descriptor and constant pair, so
                    // index 1 is the constant name. Only AFTER moves the point here, and BEFORE
                    // acts as NONE, while Mixin moves the point one instruction back for BEFORE
                    // and also supports BY.
                    if (shift != null && shift[1].equals("AFTER")) method.instructions.insert(anchor, code);
                    else method.instructions.insertBefore(anchor, code);
                    count++;
                }
            }
        }
        if (!fitted && !candidates.isEmpty()) {
            context.errors().add(where + "handler descriptor " + handler.desc + " fits no target method "
                    + list(value(inject, "method")));
        } else if (count < required(inject, mixin)) {
            context.errors().add(where + "@Inject found " + count + " injection point(s) in "
                    + list(value(inject, "method")) + ", " + required(inject, mixin) + " required");
        }
    }

    /** Handler params: none or all of the target's (Object for @Coerce), then CallbackInfo(Returnable). */
    private static boolean fits(MethodNode method, MethodNode handler) {
        if (isStatic(method.access) != isStatic(handler.access)) return false;
        Type[] args = Type.getArgumentTypes(method.desc);
        Type[] params = Type.getArgumentTypes(handler.desc);
        if (params.length == 0) return false;
        boolean returns = Type.getReturnType(method.desc).getSort() != Type.VOID;
        if (!params[params.length - 1].getInternalName().equals(returns ? CIR : CI)) return false;
        int n = params.length - 1;
        // A handler takes either none or all of the target's arguments before its callback, with
        // nothing after it; Mixin can also capture locals in parameters that follow the callback.
        if (n != 0 && n != args.length) return false;
        for (int i = 0; i < n; i++) {
            // Any Object parameter is accepted for a reference or array argument, whether or not
            // it carries @Coerce; Mixin allows a supertype only on a parameter annotated with
            // @Coerce.
            boolean coerced = params[i].getDescriptor().equals("Ljava/lang/Object;") && args[i].getSort() >= Type.ARRAY;
            if (!params[i].equals(args[i]) && !coerced) return false;
        }
        return true;
    }

    private static List<AbstractInsnNode> points(Context context, MethodNode method, AnnotationNode point,
            String kind) {
        List<AbstractInsnNode> found = new ArrayList<>();
        switch (kind) {
            case "HEAD" -> found.add(context.heads().get(method));
            case "TAIL", "RETURN" -> {
                for (AbstractInsnNode insn : method.instructions) {
                    int op = insn.getOpcode();
                    if (op >= IRETURN && op <= RETURN && !context.injected().contains(insn)) found.add(insn);
                }
                if (kind.equals("TAIL") && found.size() > 1) found = List.of(found.get(found.size() - 1));
            }
            case "INVOKE" -> found.addAll(invokes(context, method, stringValue(point, "target")));
            // Injection points other than HEAD, TAIL, RETURN and INVOKE only record an error here;
            // Mixin also provides points such as FIELD, NEW, CONSTANT and INVOKE_ASSIGN.
            default -> context.errors().add("unsupported injection point " + kind);
        }
        return found;
    }

    private static List<MethodInsnNode> invokes(Context context, MethodNode method, String target) {
        // The target must be a full descriptor of owner, name and argument types, for example
        // Lfoo/Bar;baz(I)V, which splits into owner foo/Bar, name baz and descriptor (I)V; Mixin
        // also accepts a target without the owner or descriptor.
        int semicolon = target.indexOf(';');
        int paren = target.indexOf('(');
        String owner = target.substring(1, semicolon);
        String name = target.substring(semicolon + 1, paren);
        String desc = target.substring(paren);
        List<MethodInsnNode> found = new ArrayList<>();
        for (AbstractInsnNode insn : method.instructions) {
            if (insn instanceof MethodInsnNode call && !context.injected().contains(insn)
                    && !call.name.equals("<init>")
                    && call.owner.equals(owner) && call.name.equals(name) && call.desc.equals(desc)) {
                found.add(call);
            }
        }
        return found;
    }

    /**
     * Builds the call of a handler. At TAIL/RETURN of a value-returning method the value on the stack
     * goes into the CallbackInfoReturnable and getReturnValue() is left on the stack for the return.
     */
    private static InsnList callback(ClassNode target, MethodNode method, MethodNode handler, boolean cancellable,
            boolean returning) {
        Type returnType = Type.getReturnType(method.desc);
        boolean returnable = returnType.getSort() != Type.VOID;
        String type = returnable ? CIR : CI;
        InsnList code = new InsnList();
        int callbackLocal = method.maxLocals++;
        code.add(new TypeInsnNode(NEW, type));
        code.add(new InsnNode(DUP));
        code.add(new LdcInsnNode(method.name));
        code.add(new InsnNode(cancellable ? ICONST_1 : ICONST_0));
        if (returning && returnable) {
            int valueLocal = method.maxLocals;
            method.maxLocals += returnType.getSize();
            code.insertBefore(code.getFirst(), new VarInsnNode(returnType.getOpcode(ISTORE), valueLocal));
            code.add(new VarInsnNode(returnType.getOpcode(ILOAD), valueLocal));
            box(code, returnType);
            code.add(new MethodInsnNode(INVOKESPECIAL, type, "<init>", "(Ljava/lang/String;ZLjava/lang/Object;)V"));
        } else {
            code.add(new MethodInsnNode(INVOKESPECIAL, type, "<init>", "(Ljava/lang/String;Z)V"));
        }
        code.add(new VarInsnNode(ASTORE, callbackLocal));
        boolean instance = !isStatic(method.access);
        if (instance) code.add(new VarInsnNode(ALOAD, 0));
        if (Type.getArgumentTypes(handler.desc).length > 1) {
            loadArgs(code, Type.getArgumentTypes(method.desc), instance ? 1 : 0);
        }
        code.add(new VarInsnNode(ALOAD, callbackLocal));
        code.add(call(target, handler));
        if (returning && returnable) {
            code.add(new VarInsnNode(ALOAD, callbackLocal));
            code.add(new MethodInsnNode(INVOKEVIRTUAL, CIR, "getReturnValue", "()Ljava/lang/Object;"));
            unbox(code, returnType);
        } else if (cancellable && !returning) {
            LabelNode proceed = new LabelNode();
            code.add(new VarInsnNode(ALOAD, callbackLocal));
            code.add(new MethodInsnNode(INVOKEVIRTUAL, CI, "isCancelled", "()Z"));
            code.add(new JumpInsnNode(IFEQ, proceed));
            if (returnable) {
                code.add(new VarInsnNode(ALOAD, callbackLocal));
                code.add(new MethodInsnNode(INVOKEVIRTUAL, CIR, "getReturnValue", "()Ljava/lang/Object;"));
                unbox(code, returnType);
            }
            code.add(new InsnNode(returnType.getOpcode(IRETURN)));
            code.add(proceed);
        }
        return code;
    }

    // ---- @Redirect ------------------------------------------------------------------------------

    private void redirect(Context context, MethodNode handler, AnnotationNode redirect, MixinInfo mixin,
            String where) {
        String target = stringValue((AnnotationNode) value(redirect, "at"), "target");
        int count = 0;
        for (MethodNode method : targetMethods(context, redirect)) {
            boolean instanceHandler = !isStatic(handler.access);
            if (instanceHandler && isStatic(method.access)) continue;
            for (MethodInsnNode call : invokes(context, method, target)) {
                InsnList code = new InsnList();
                if (instanceHandler) {
                    List<Type> operands = new ArrayList<>();
                    if (call.getOpcode() != INVOKESTATIC) operands.add(Type.getObjectType(call.owner));
                    operands.addAll(List.of(Type.getArgumentTypes(call.desc)));
                    int[] locals = new int[operands.size()];
                    for (int i = 0; i < locals.length; i++) {
                        locals[i] = method.maxLocals;
                        method.maxLocals += operands.get(i).getSize();
                    }
                    for (int i = locals.length - 1; i >= 0; i--) {
                        code.add(new VarInsnNode(operands.get(i).getOpcode(ISTORE), locals[i]));
                    }
                    code.add(new VarInsnNode(ALOAD, 0));
                    for (int i = 0; i < locals.length; i++) {
                        code.add(new VarInsnNode(operands.get(i).getOpcode(ILOAD), locals[i]));
                    }
                }
                code.add(call(context.target(), handler));
                for (AbstractInsnNode insn = code.getFirst(); insn != null; insn = insn.getNext()) {
                    context.injected().add(insn);
                }
                method.instructions.insert(call, code);
                method.instructions.remove(call);
                count++;
            }
        }
        if (count < required(redirect, mixin)) {
            context.errors().add(where + "@Redirect found " + count + " call(s) of " + target + " in "
                    + list(value(redirect, "method")) + ", " + required(redirect, mixin) + " required");
        }
    }

    // ---- helpers --------------------------------------------------------------------------------

    private static MethodInsnNode call(ClassNode target, MethodNode handler) {
        int opcode = isStatic(handler.access) ? INVOKESTATIC
                : (handler.access & ACC_PRIVATE) != 0 ? INVOKESPECIAL : INVOKEVIRTUAL;
        return new MethodInsnNode(opcode, target.name, handler.name, handler.desc,
                (target.access & ACC_INTERFACE) != 0);
    }

    private static void loadArgs(InsnList code, Type[] args, int local) {
        for (Type arg : args) {
            code.add(new VarInsnNode(arg.getOpcode(ILOAD), local));
            local += arg.getSize();
        }
    }

    private static void box(InsnList code, Type type) {
        if (type.getSort() > Type.DOUBLE) return;
        String box = BOXES[type.getSort()];
        code.add(new MethodInsnNode(INVOKESTATIC, box, "valueOf", "(" + type.getDescriptor() + ")L" + box + ";"));
    }

    private static void unbox(InsnList code, Type type) {
        if (type.getSort() > Type.DOUBLE) {
            code.add(new TypeInsnNode(CHECKCAST, type.getInternalName()));
            return;
        }
        String box = BOXES[type.getSort()];
        code.add(new TypeInsnNode(CHECKCAST, box));
        code.add(new MethodInsnNode(INVOKEVIRTUAL, box, type.getClassName() + "Value", "()" + type.getDescriptor()));
    }

    /** Rewrites references to the mixin class into references to the target, and renamed methods. */
    private static final class Remap {
        final String from;
        final String to;
        final Map<String, String> renames = new HashMap<>();

        Remap(String from, String to) {
            this.from = from;
            this.to = to;
        }

        String desc(String desc) {
            return desc == null ? null : desc.replace("L" + from + ";", "L" + to + ";");
        }

        String type(String name) {
            return name == null ? null : name.equals(from) ? to : name.startsWith("[") ? desc(name) : name;
        }

        String name(String owner, String name, String desc) {
            return owner.equals(from) ? renames.getOrDefault(name + desc, name) : name;
        }

        Object value(Object value) {
            if (value instanceof Type type) return Type.getType(desc(type.getDescriptor()));
            if (value instanceof Handle h) {
                return new Handle(h.getTag(), type(h.getOwner()), name(h.getOwner(), h.getName(), h.getDesc()),
                        desc(h.getDesc()), h.isInterface());
            }
            return value;
        }

        void apply(MethodNode method) {
            for (AbstractInsnNode insn : method.instructions) {
                if (insn instanceof FieldInsnNode field) {
                    field.owner = type(field.owner);
                    field.desc = desc(field.desc);
                } else if (insn instanceof MethodInsnNode call) {
                    call.name = name(call.owner, call.name, call.desc);
                    call.owner = type(call.owner);
                    call.desc = desc(call.desc);
                } else if (insn instanceof TypeInsnNode type) {
                    type.desc = type(type.desc);
                } else if (insn instanceof InvokeDynamicInsnNode indy) {
                    indy.desc = desc(indy.desc);
                    indy.bsm = (Handle) value(indy.bsm);
                    for (int i = 0; i < indy.bsmArgs.length; i++) indy.bsmArgs[i] = value(indy.bsmArgs[i]);
                } else if (insn instanceof LdcInsnNode ldc) {
                    ldc.cst = value(ldc.cst);
                } else if (insn instanceof MultiANewArrayInsnNode array) {
                    array.desc = desc(array.desc);
                }
            }
            for (TryCatchBlockNode block : method.tryCatchBlocks) block.type = type(block.type);
            if (method.localVariables != null) {
                for (LocalVariableNode local : method.localVariables) {
                    local.desc = desc(local.desc);
                    local.signature = null;
                }
            }
        }
    }

    private static boolean isStatic(int access) {
        return (access & ACC_STATIC) != 0;
    }

    private static FieldNode field(ClassNode node, String name) {
        for (FieldNode field : node.fields) if (field.name.equals(name)) return field;
        return null;
    }

    private static MethodNode method(ClassNode node, String name, String desc) {
        for (MethodNode method : node.methods) if (method.name.equals(name) && method.desc.equals(desc)) return method;
        return null;
    }

    private static AnnotationNode annotation(MethodNode method, String desc) {
        return annotation(method.visibleAnnotations, method.invisibleAnnotations, desc);
    }

    private static AnnotationNode annotation(List<AnnotationNode> visible, List<AnnotationNode> invisible,
            String desc) {
        for (List<AnnotationNode> annotations : List.of(visible == null ? List.<AnnotationNode>of() : visible,
                invisible == null ? List.<AnnotationNode>of() : invisible)) {
            for (AnnotationNode annotation : annotations) if (annotation.desc.equals(desc)) return annotation;
        }
        return null;
    }

    private static Object value(AnnotationNode annotation, String key) {
        if (annotation == null || annotation.values == null) return null;
        for (int i = 0; i < annotation.values.size(); i += 2) {
            if (annotation.values.get(i).equals(key)) return annotation.values.get(i + 1);
        }
        return null;
    }

    private static String stringValue(AnnotationNode annotation, String key) {
        return (String) value(annotation, key);
    }

    @SuppressWarnings("unchecked")
    private static List<Object> list(Object value) {
        return value == null ? List.of() : (List<Object>) value;
    }

    private static ClassNode read(byte[] bytes) {
        ClassNode node = new ClassNode();
        new ClassReader(bytes).accept(node, ClassReader.SKIP_FRAMES);
        return node;
    }

    private static byte[] write(ClassNode node, ClassLoader loader) {
        ClassWriter writer = new ClassWriter(ClassWriter.COMPUTE_FRAMES) {
            @Override
            protected String getCommonSuperClass(String first, String second) {
                List<String> others = superClasses(second, loader);
                for (String type : superClasses(first, loader)) if (others.contains(type)) return type;
                return "java/lang/Object";
            }
        };
        node.accept(writer);
        return writer.toByteArray();
    }

    /** The class and its superclasses, read as resources so that nothing is loaded. */
    private static List<String> superClasses(String name, ClassLoader loader) {
        List<String> chain = new ArrayList<>();
        while (name != null) {
            chain.add(name);
            try (InputStream in = loader.getResourceAsStream(name + ".class")) {
                name = in == null ? null : new ClassReader(in).getSuperName();
            } catch (Exception e) {
                name = null;
            }
        }
        return chain;
    }

    /** The target unchanged except for a static initializer that throws, so its first use fails loudly. */
    private static byte[] failing(byte[] bytes, String name, List<String> errors, ClassLoader loader) {
        String message = "Mixin apply failed for " + name.replace('/', '.') + ": " + String.join("; ", errors);
        System.err.println("[Mixin] " + message);
        try {
            ClassNode node = read(bytes);
            node.methods.removeIf(method -> method.name.equals("<clinit>"));
            MethodNode init = new MethodNode(ACC_STATIC, "<clinit>", "()V", null, null);
            init.instructions.add(new TypeInsnNode(NEW, "java/lang/Error"));
            init.instructions.add(new InsnNode(DUP));
            init.instructions.add(new LdcInsnNode(message));
            init.instructions.add(new MethodInsnNode(INVOKESPECIAL, "java/lang/Error", "<init>",
                    "(Ljava/lang/String;)V"));
            init.instructions.add(new InsnNode(ATHROW));
            node.methods.add(init);
            return write(node, loader);
        } catch (Throwable failure) {
            return new byte[] {0}; // a ClassFormatError, after the message above
        }
    }
}
