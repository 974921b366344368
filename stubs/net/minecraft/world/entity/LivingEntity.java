// Stand-in for Minecraft's LivingEntity: health, and a death that is announced before the entity goes.
package net.minecraft.world.entity;

import java.util.UUID;

import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;

public abstract class LivingEntity extends Entity {
    private float health = 20.0F;

    protected LivingEntity(Level level, UUID uuid) {
        super(level, uuid);
    }

    public boolean isDeadOrDying() {
        return health <= 0.0F;
    }

    @Override
    public boolean isAlive() {
        return super.isAlive() && !isDeadOrDying();
    }

    public void kill() {
        health = 0.0F;
        if (!level().isClientSide()) {
            NeoForge.EVENT_BUS.post(new LivingDeathEvent(this));
        }
        // The entity is removed at once here, while in Minecraft a killed living entity stays
        // through its death animation before it is removed.
        discard();
    }
}
