import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Jobs C1-C6 of jobs.md on the field map 11 (attack, xp and levels, loot, skill and item keys, being hit), then their rules. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class CombatTest extends GameHarness {
    /**
     * Set once for the class. The tests share one game and run in name order, so each one starts
     * from where the previous one left the hero.
     */
    static Sprite hero;

    /** From the start: a new game, then through the village door down to the field map 11. */
    @BeforeClass
    public static void toTheField() throws InterruptedException {
        walkToTheField();
        hero = MapScene.hero;
    }

    /**
     * Takes all monsters away as if killed; the hero on an open spot facing down, agile enough that monsters miss
     * (random 0..149 <= agility), a monster of the kind (0-2) as the map spawns it just below, facing him.
     */
    static BossEnemy foeInFront(int kind) {
        // Agility 150 makes every monster attack miss, because no roll from 0 to 149 exceeds it.
        // Test g_ lowers it to 0 to let hits through.
        GameCanvas.baseAgility = 150;
        // Only slots 1 to 47 are scanned, as in find and killEnemies. Bit 64 is set before removal
        // so the monster goes as if killed.
        Arrays.stream(MapScene.objects, 1, 48).filter(o -> o.active && ((BossEnemy) o).isEnemy()).forEach(o -> {
            o.stateFlags |= 64;
            MapScene.removeObject(o);
        });
        hero.setPosX(128);
        hero.setPosY(80);
        hero.setDirection((byte) 4);
        // Kinds 0, 1 and 2 map to object types 15, 27 and 28. y 94 is 14 pixels below the hero at
        // y 80, the same offset DeathTest uses.
        return (BossEnemy) MapScene.spawnObject(0, -1, new int[] {15, 27, 28}[kind], 0, 0, 0x0C, kind, 128, 94); // facing up
    }

    /** Fires at a one-HP monster of kind 0 (20 xp, 5-9 gold) and waits for stance 9 again. */
    static void kill() throws InterruptedException {
        // Waits for stance 9 first, as talk does, so the fire press does not land mid-swing.
        waitFor("stance 9", () -> hero.actionId == 9);
        BossEnemy foe = foeInFront(0);
        // With one HP a single hit kills, whatever the damage roll.
        foe.health = 1;
        press(FIRE);
        // Waits for both the monster gone and the hero back in stance 9, so the next kill starts
        // from rest.
        waitFor("the kill", () -> !foe.active && hero.actionId == 9);
    }

    /** An active object of the type (popup -2 hit, -3 hurt, -8 miss), or null. */
    static Sprite find(int type) {
        // Skips slot 0, like foeInFront.
        return Arrays.stream(MapScene.objects, 1, 48).filter(o -> o.active && o.objectType == type).findAny().orElse(null);
    }

    static int count(int item) {
        // A negative index means the item is not in the bag, and that counts as 0.
        int i = GameCanvas.buffer.indexOf(item);
        return i < 0 ? 0 : GameCanvas.buffer.getCount(i);
    }

    /** Waits for the condition and gives every value seen meanwhile. */
    static Set<Integer> watch(String what, java.util.function.IntSupplier value, Condition until) throws InterruptedException {
        Set<Integer> seen = new TreeSet<>();
        // seen.add(...) && false is always false. Each poll records the value, and only until
        // decides when the wait ends.
        waitFor(what, () -> seen.add(value.getAsInt()) && false || until.holds());
        return seen;
    }

    static String status() {
        return hero.health + " HP " + GameCanvas.currentMana + " MP";
    }

    /** Waits until the regeneration tick (+1 HP and MP every 100 frames) has just passed. */
    static void afterRegen() throws InterruptedException {
        // A frame count of 1 modulo 100 comes right after a tick, which leaves about 99 frames
        // before regeneration changes HP or MP again.
        waitFor("a regeneration tick", () -> GameView.frameCount % 100 == 1);
    }

    @Test
    public void a_fireHitsTheMonsterInFrontAndHeldFireChainsThreeSlashes() throws Exception {
        BossEnemy foe = foeInFront(2);
        press(FIRE);
        waitFor("the hit", () -> foe.health < foe.maxHealth && find(-2) != null);
        // The hit popup's actionId carries the damage dealt.
        assertEquals("the damage popup", foe.maxHealth - foe.health, find(-2).actionId);
        // A single press must not chain: action 18 never shows before the hero is back in stance
        // 9.
        assertFalse(watch("stance 9", () -> hero.actionId, () -> hero.actionId == 9).contains(18));
        XMessage.canvas.keyPressed(FIRE);
        // This time fire is held. Foe health is collected until action 21 passes frame 1, which
        // the test treats as the third slash.
        Set<Integer> health = watch("the third slash", () -> foe.health, () -> hero.actionId == 21 && hero.frameIndex > 1);
        XMessage.canvas.keyReleased(FIRE);
        // Health only falls, so there are four distinct values: the start and one after each
        // slash. A slash that deals nothing shrinks the set.
        assertEquals("health before and after each of three hits", 4, health.size());
        waitFor("stance 9", () -> hero.actionId == 9);
    }

    @Test
    public void b_aKillGivesTwiceTheMonsterXpAndTheThresholdALevel() throws Exception {
        // Start at 20 xp. Kind 0 gives 20 xp, doubled to 40, which makes 60. That is still below
        // level 1's threshold of 100 (see h_).
        GameCanvas.experience = 20;
        kill();
        assertEquals("level 1 xp 60", "level " + GameCanvas.level + " xp " + GameCanvas.experience);
        // HP and MP are lowered so the refill on level-up shows.
        hero.health = 50;
        GameCanvas.currentMana = 5;
        kill();
        // 60 + 40 reaches 100 exactly, giving level 2 with xp back at 0.
        assertEquals("level 2 xp 0", "level " + GameCanvas.level + " xp " + GameCanvas.experience);
        assertEquals("skill and attribute points", "1 1", GameCanvas.skillPoints + " " + GameCanvas.attributePoints);
        assertEquals("raised and refilled", "140/140 HP 40/40 MP",
            hero.health + "/" + hero.maxHealth + " HP " + GameCanvas.currentMana + "/" + GameCanvas.maxMana + " MP");
    }

    @Test
    public void c_aKillsGoldGoesToMoneyWithTheTopMessage() throws Exception {
        int money = GameCanvas.money;
        // Up to 30 kills are allowed for money to change, so a kill that drops no gold does not
        // fail the test.
        for (int i = 0; i < 30 && GameCanvas.money == money; i++) {
            kill();
        }
        int gold = GameCanvas.money - money;
        assertTrue("kind 0 leaves 5-9 gold, not " + gold, gold >= 5 && gold <= 9);
        // Flag 0 with the gold in messageArg is the top message. hoverIndex shows it is on screen.
        assertEquals(0, GameCanvas.flag);
        assertEquals(gold, GameCanvas.messageArg);
        assertTrue(GameCanvas.hoverIndex >= 0);
    }

    @Test
    public void d_walkingOverADropPicksItUpUnlessTheStackOrTheBagIsFull() throws Exception {
        int potions = count(0), gear = GameCanvas.items.size();
        pickUp(-6, 0, 1);
        assertEquals(potions + 1, count(0));
        pickUp(-7, 27, 2);
        assertEquals(gear + 1, GameCanvas.items.size());
        // Each pass adds a potion and a piece of gear until the stack holds 99 and the bag 20. A
        // full stack refuses further adds (see IdCountTableTest).
        while (count(0) < 99 | GameCanvas.items.size() < 20) {
            GameCanvas.buffer.add(0);
            GameCanvas.addEquipment((byte) 1, false);
        }
        // Messages 3 and 4 are the refusals for a full stack and a full bag; 1 and 2 are the
        // pickups.
        pickUp(-6, 0, 3);
        assertEquals(99, count(0));
        pickUp(-7, 27, 4);
        assertEquals(20, GameCanvas.items.size());
    }

    /** Drops loot (-6 item, -7 gear) two tiles right as collectLoot does, walks onto it and checks the message flag. */
    private static void pickUp(int type, int id, int message) throws InterruptedException {
        // Reset to -1 so a flag left over from an earlier message cannot pass the check.
        GameCanvas.flag = -1;
        // 16 pixels is two tiles of 8 pixels.
        Sprite drop = MapScene.spawnObject(-1, -1, type, id, 0, 0, 0, hero.posX + 16, hero.posY);
        hold(RIGHT, 60, () -> hero.posX >= drop.posX);
        assertEquals(message, GameCanvas.flag);
        assertEquals(id, GameCanvas.messageArg);
        // Only refusals (messages above 2) leave the drop lying there. A taken drop's slot may be
        // reused by a new object, so the type is checked as well as active.
        assertEquals("only refused drops stay", message > 2, drop.active && drop.objectType == type); // a slot is reused
    }

    @Test
    public void e_skillKeysRunTheSlotsSkillPayMpAndCoolDown() throws Exception {
        // Starts right after a tick so regeneration cannot change the status strings during the
        // test.
        afterRegen();
        hero.health = 100;
        GameCanvas.currentMana = 30;
        // Key 1 holds dash, which costs 2 MP: 30 becomes 28.
        press('1');
        assertEquals("dash", 27, hero.actionId);
        assertEquals("100 HP 28 MP", status());
        waitFor("stance 9", () -> hero.actionId == 9);
        GameData.tempBuffer[0] = 1;
        GameCanvas.effectIds[2] = 0; // heal, level 1 on key 7: +10 HP for 20 MP, 20 frames cooldown
        press('7');
        // 100 + 10 HP and 28 - 20 MP.
        assertEquals("110 HP 8 MP", status());
        press('7');
        assertEquals("skill recharging", 5, GameCanvas.flag);
        // A cooldown of -1 marks the skill as ready again.
        waitFor("the cooldown", () -> GameCanvas.cooldowns[2] == -1);
        press('7');
        // 8 MP is less than the 20 the heal costs.
        assertEquals("not enough MP", 6, GameCanvas.flag);
        GameCanvas.flag = -1;
        // Key 9 is empty: no message, no action and no cost.
        press('9');
        assertEquals("nothing on key 9", -1, GameCanvas.flag);
        assertEquals(9, hero.actionId);
        assertEquals("110 HP 8 MP", status());
    }

    @Test
    public void f_quickItemKeysUseTheAssignedItemUntilItRunsOut() throws Exception {
        int potions = count(0);
        // Starts right after a tick, as in e_.
        afterRegen();
        hero.health = 100;
        GameCanvas.currentMana = 0;
        press('*');
        assertEquals(potions - 1, count(0));
        press('#');
        // The potion gave +10 HP and the mint leaf +10 MP. Using up the only leaf clears
        // counters[1] to -1, so the second '#' changes nothing.
        assertEquals("the only mint leaf", 0, count(3));
        assertEquals(-1, GameCanvas.counters[1]);
        assertEquals("110 HP 10 MP", status());
        press('#');
        assertEquals("110 HP 10 MP", status());
    }

    @Test
    public void g_monstersHitTheHeroMissAgainstAgilityAndSpareTheCheat() throws Exception {
        hero.health = hero.maxHealth;
        afterRegen();
        BossEnemy foe = foeInFront(1);
        // Agility 0 lets the monster's attacks through.
        GameCanvas.baseAgility = 0;
        waitFor("a hit", () -> find(-3) != null);
        // The hurt popup's actionId carries the damage taken.
        assertEquals(hero.maxHealth - find(-3).actionId, hero.health);
        // With the cheat on, three whole attacks (state 4 until 3) must leave HP full.
        GameCanvas.cheatEnabled = true;
        hero.health = hero.maxHealth;
        for (int i = 0; i < 3; i++) {
            waitFor("an attack", () -> foe.state == 4);
            waitFor("its end", () -> foe.state == 3);
        }
        GameCanvas.cheatEnabled = false;
        assertEquals(hero.maxHealth, hero.health);
        GameCanvas.baseAgility = 150;
        // Back at 150, a miss popup shows and HP stays full.
        waitFor("a miss", () -> find(-8) != null);
        assertEquals(hero.maxHealth, hero.health);
    }

    /** Calls the game's private static rule method 500 times and gives the results seen. */
    static Set<Integer> sample(String rule, Object... args) throws Exception {
        // Takes the first declared method with that name; overloads are not told apart.
        Method m = Arrays.stream(GameCanvas.class.getDeclaredMethods()).filter(c -> c.getName().equals(rule)).findFirst().get();
        m.setAccessible(true);
        Set<Integer> seen = new TreeSet<>();
        // 500 calls, so every value of a small random range turns up.
        for (int i = 0; i < 500; i++) {
            seen.add((Integer) m.invoke(null, args));
        }
        return seen;
    }

    static Set<Integer> range(int from, int to) {
        return IntStream.rangeClosed(from, to).boxed().collect(Collectors.toSet());
    }

    /** Lets the monster attack 300 times against the hero's total agility; gives how many attacks hit. */
    static int hitsAgainst(BossEnemy foe, int agility) {
        GameCanvas.baseAgility = (short) (agility - 1); // the straw sandals add 1
        int hp = hero.health, hits = 0;
        // hp is read again after each attack, so each hit counts once.
        for (int i = 0; i < 300; i++, hp = hero.health) {
            GameCanvas.monsterAttack(foe);
            hits += hero.health < hp ? 1 : 0;
        }
        return hits;
    }

    @Test
    public void h_damageIsAttackLessDefenceWithinAnEighthAndEvasionFollowsAgility() throws Exception {
        GameCanvas.baseStrength = 85; // attack 90 with the practice sword (+3) and the necklace (+2)
        // Attack 90 against defence 10 gives 80, spread by 9 either way.
        assertEquals("vs defence 10: 80 +- 9", range(71, 89), sample("computeHitDamage", 5, false));
        assertEquals("critical: defence ignored", range(80, 100), sample("computeHitDamage", 5, true));
        GameCanvas.baseStrength = 5;
        // Attack 10 (5 + 3 + 2) against defence 10 leaves 0 or 1.
        assertEquals("attack below defence", range(0, 1), sample("computeHitDamage", 5, false));
        GameCanvas.baseVitality = 0; // defence 2 (cloth robe) against kind 9 (attack 34, ice): 32 +- 3
        assertEquals(range(29, 35), sample("computeMonsterDamage", 9));
        GameData.tempBuffer[9] = 9; // fire resistance does not help against ice
        assertEquals(range(29, 35), sample("computeMonsterDamage", 9));
        GameData.tempBuffer[8] = 9; // ice resistance level 9: -18 %
        assertEquals(range(24, 29), sample("computeMonsterDamage", 9));
        // The xp needed for levels 1 to 4. Each must come back as a single value with no
        // randomness.
        int[] xp = {100, 200, 400, 700};
        for (short level = 1; level <= 4; level++) {
            GameCanvas.level = level;
            assertEquals(range(xp[level - 1], xp[level - 1]), sample("getXpForNextLevel"));
        }
        BossEnemy foe = foeInFront(1);
        // With the menu open the field is still, so the monster attacks only through the direct
        // monsterAttack calls.
        press(LEFT_SOFT);
        waitFor("the menu: the field stands still", () -> GameCanvas.dragState == 2);
        // 30000 HP, so 600 attacks cannot kill the hero.
        hero.maxHealth = hero.health = 30000;
        // Total agility 74 against rolls 0 to 149: 75 of the 150 rolls are 74 or less and miss, so
        // about half hit.
        int even = hitsAgainst(foe, 74);
        assertTrue("about half of 300 hit, not " + even, even > 100 && even < 200);
        // At agility 1 only rolls 0 and 1 miss, 2 in 150, which puts about 296 of 300 hits.
        assertTrue(hitsAgainst(foe, 1) > 280);
    }
}
