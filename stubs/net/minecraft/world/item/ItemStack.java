// Stand-in for Minecraft's ItemStack: an item, a count and components (damage, enchantments).
package net.minecraft.world.item;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.Holder;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.ItemEnchantments;
import net.minecraft.world.level.ItemLike;

public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack(Items.AIR, 0);

    public static final StreamCodec<RegistryFriendlyByteBuf, ItemStack> OPTIONAL_STREAM_CODEC =
            StreamCodec.of(ItemStack::writeOptional, ItemStack::readOptional);

    public static final StreamCodec<RegistryFriendlyByteBuf, ItemStack> STREAM_CODEC = StreamCodec.of(
            (buffer, stack) -> {
                if (stack.isEmpty()) {
                    throw new IllegalArgumentException("Empty ItemStack not allowed");
                }
                writeOptional(buffer, stack);
            },
            buffer -> {
                ItemStack stack = readOptional(buffer);
                if (stack.isEmpty()) {
                    throw new IllegalArgumentException("Empty ItemStack not allowed");
                }
                return stack;
            }
    );

    private final Item item;
    private int count;
    private final Map<DataComponentType<?>, Object> components = new LinkedHashMap<>();

    public ItemStack(ItemLike item) {
        this(item, 1);
    }

    public ItemStack(ItemLike item, int count) {
        this.item = item == null ? Items.AIR : item.asItem();
        this.count = count;
    }

    public Item getItem() {
        return isEmpty() ? Items.AIR : item;
    }

    public boolean is(Item other) {
        return getItem() == other;
    }

    public boolean isEmpty() {
        return this == EMPTY || item == Items.AIR || count <= 0;
    }

    public int getCount() {
        return isEmpty() ? 0 : count;
    }

    public void setCount(int count) {
        if (this != EMPTY) {
            this.count = count;
        }
    }

    public void grow(int amount) {
        setCount(count + amount);
    }

    public void shrink(int amount) {
        grow(-amount);
    }

    public ItemStack copy() {
        if (isEmpty()) {
            return EMPTY;
        }
        ItemStack copy = new ItemStack(item, count);
        copy.components.putAll(components);
        return copy;
    }

    public ItemStack split(int amount) {
        int taken = Math.min(amount, getCount());
        ItemStack part = copy();
        part.setCount(taken);
        shrink(taken);
        return part;
    }

    public int getMaxStackSize() {
        return item.getDefaultMaxStackSize();
    }

    @SuppressWarnings("unchecked")
    public <T> T get(DataComponentType<? extends T> type) {
        // No item default components stand behind this map, so an unset component such as DAMAGE
        // gives null here, while Minecraft falls back to the item's default value.
        return (T) components.get(type);
    }

    public <T> void set(DataComponentType<T> type, T value) {
        components.put(type, value);
    }

    public boolean isDamageableItem() {
        return item.getMaxDamage() > 0;
    }

    public int getDamageValue() {
        Integer damage = get(DataComponents.DAMAGE);
        return damage == null ? 0 : damage;
    }

    public void setDamageValue(int damage) {
        // Undamaged is the item's default, so it is not kept as a component
        if (damage <= 0) {
            components.remove(DataComponents.DAMAGE);
        } else {
            set(DataComponents.DAMAGE, Math.min(damage, item.getMaxDamage()));
        }
    }

    public boolean isDamaged() {
        return isDamageableItem() && getDamageValue() > 0;
    }

    public boolean isEnchanted() {
        ItemEnchantments enchantments = get(DataComponents.ENCHANTMENTS);
        return enchantments != null && !enchantments.isEmpty();
    }

    public boolean isEnchantable() {
        return isDamageableItem() && !isEnchanted();
    }

    public void enchant(Holder<Enchantment> enchantment, int level) {
        DataComponentType<ItemEnchantments> type = is(Items.ENCHANTED_BOOK)
                ? DataComponents.STORED_ENCHANTMENTS : DataComponents.ENCHANTMENTS;
        ItemEnchantments current = get(type);
        set(type, (current == null ? ItemEnchantments.EMPTY : current).withLevel(enchantment.unwrapKey().orElseThrow(), level));
    }

    public boolean supportsEnchantment(Holder<Enchantment> enchantment) {
        return enchantment.value().isSupportedItem(this);
    }

    public Component getHoverName() {
        // Any custom name is ignored here, while Minecraft returns the CUSTOM_NAME component when
        // the stack has one.
        return Component.literal(getItem().getName());
    }

    public List<Component> getTooltipLines(Item.TooltipContext context, Player player, TooltipFlag flag) {
        List<Component> lines = new ArrayList<>();
        lines.add(getHoverName());
        RegistryAccess registries = context.registries();
        for (DataComponentType<ItemEnchantments> type : DataComponents.ENCHANTMENT_TYPES) {
            ItemEnchantments enchantments = get(type);
            if (enchantments == null || registries == null) {
                continue;
            }
            Registry<Enchantment> registry = registries.registryOrThrow(Registries.ENCHANTMENT);
            // Each level is written as a plain number here. Minecraft uses a translated numeral
            // and leaves the level out for an enchantment whose only level is 1.
            enchantments.levels().forEach((key, level) -> registry.getHolder(key.location()).ifPresent(holder ->
                    lines.add(Component.literal(holder.value().description().getString() + " " + level))));
        }
        // Durability is shown whenever the stack is damaged and the flag is ignored, while
        // Minecraft shows durability only in advanced tooltips.
        if (isDamaged()) {
            lines.add(Component.literal("Durability: " + (item.getMaxDamage() - getDamageValue()) + " / " + item.getMaxDamage()));
        }
        return lines;
    }

    public static boolean isSameItemSameComponents(ItemStack first, ItemStack second) {
        if (first.isEmpty() || second.isEmpty()) {
            return first.isEmpty() && second.isEmpty();
        }
        return first.item == second.item && first.components.equals(second.components);
    }

    public Tag saveOptional(HolderLookup.Provider registries) {
        CompoundTag tag = new CompoundTag();
        if (isEmpty()) {
            return tag;
        }
        // Damage and enchantments are stored under top-level keys here, while Minecraft's codec
        // saves id, count and a components compound keyed by component id.
        tag.putString("id", BuiltInRegistries.ITEM.getKey(item).toString());
        tag.putInt("count", count);
        if (getDamageValue() > 0) {
            tag.putInt("damage", getDamageValue());
        }
        for (DataComponentType<ItemEnchantments> type : DataComponents.ENCHANTMENT_TYPES) {
            ItemEnchantments enchantments = get(type);
            if (enchantments != null) {
                CompoundTag levels = new CompoundTag();
                enchantments.levels().forEach((key, level) -> levels.putInt(key.location().toString(), level));
                tag.put(type.getName(), levels);
            }
        }
        return tag;
    }

    public static ItemStack parseOptional(HolderLookup.Provider registries, CompoundTag tag) {
        Item item = BuiltInRegistries.ITEM.get(ResourceLocation.parse(tag.getString("id").isEmpty() ? "air" : tag.getString("id")));
        ItemStack stack = new ItemStack(item, tag.getInt("count"));
        if (stack.isEmpty()) {
            return EMPTY;
        }
        if (tag.contains("damage")) {
            stack.setDamageValue(tag.getInt("damage"));
        }
        for (DataComponentType<ItemEnchantments> type : DataComponents.ENCHANTMENT_TYPES) {
            if (tag.contains(type.getName())) {
                CompoundTag levels = tag.getCompound(type.getName());
                ItemEnchantments enchantments = ItemEnchantments.EMPTY;
                for (String id : levels.getAllKeys()) {
                    enchantments = enchantments.withLevel(ResourceKey.create(Registries.ENCHANTMENT, ResourceLocation.parse(id)), levels.getInt(id));
                }
                stack.set(type, enchantments);
            }
        }
        return stack;
    }

    private static void writeOptional(RegistryFriendlyByteBuf buffer, ItemStack stack) {
        buffer.writeVarInt(stack.getCount());
        if (stack.isEmpty()) {
            return;
        }
        // The item is written by its name here, while Minecraft's stream codec sends the item's
        // numeric registry id followed by the whole component patch.
        buffer.writeResourceLocation(BuiltInRegistries.ITEM.getKey(stack.item));
        buffer.writeVarInt(stack.getDamageValue());
        for (DataComponentType<ItemEnchantments> type : DataComponents.ENCHANTMENT_TYPES) {
            ItemEnchantments enchantments = stack.get(type);
            buffer.writeBoolean(enchantments != null);
            if (enchantments != null) {
                buffer.writeVarInt(enchantments.levels().size());
                enchantments.levels().forEach((key, level) -> {
                    buffer.writeResourceLocation(key.location());
                    buffer.writeVarInt(level);
                });
            }
        }
    }

    private static ItemStack readOptional(RegistryFriendlyByteBuf buffer) {
        int count = buffer.readVarInt();
        if (count <= 0) {
            return EMPTY;
        }
        ItemStack stack = new ItemStack(BuiltInRegistries.ITEM.get(buffer.readResourceLocation()), count);
        int damage = buffer.readVarInt();
        if (damage > 0) {
            stack.setDamageValue(damage);
        }
        for (DataComponentType<ItemEnchantments> type : DataComponents.ENCHANTMENT_TYPES) {
            if (buffer.readBoolean()) {
                ItemEnchantments enchantments = ItemEnchantments.EMPTY;
                for (int i = buffer.readVarInt(); i > 0; i--) {
                    enchantments = enchantments.withLevel(ResourceKey.create(Registries.ENCHANTMENT, buffer.readResourceLocation()), buffer.readVarInt());
                }
                stack.set(type, enchantments);
            }
        }
        return stack;
    }

    @Override
    public String toString() {
        return getCount() + " " + getItem();
    }
}
