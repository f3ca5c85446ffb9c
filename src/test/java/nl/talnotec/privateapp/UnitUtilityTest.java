/*
 * Checks UnitUtility's Beaufort, compass and unit-scaling helpers at the values where their
 * results change.
 */
package nl.talnotec.privateapp;

import org.junit.Test;

import nl.talnotec.privateapp.core.UnitUtility;

import static org.junit.Assert.assertEquals;

public class UnitUtilityTest extends AppTestBase {

    @Test
    public void beaufortLimitsAreExclusive() {
        assertEquals(0, UnitUtility.getBeaufortScale(0.29f));
        // A limit value already belongs to the higher number: 0.29 gives 0 but 0.3 gives 1.
        assertEquals(1, UnitUtility.getBeaufortScale(0.3f));
        assertEquals(11, UnitUtility.getBeaufortScale(32.5f));
        assertEquals(12, UnitUtility.getBeaufortScale(40f));
    }

    @Test
    public void compassSectorsWrapAround() {
        // 350 degrees lies in the north sector, which spans 0.
        assertEquals("N", UnitUtility.degToCompass(350));
        // 11.25 is where a sector starts, and it belongs to the next sector, NNO, not to N.
        assertEquals("NNO", UnitUtility.degToCompass(11.25f));
        // Negative angles wrap: -90 is read as 270, which is W.
        assertEquals("W", UnitUtility.degToCompass(-90));
        // 382.5 wraps to 22.5, and the full-name variant gives the full Dutch word for that
        // sector.
        assertEquals("Noordnoordoost", UnitUtility.degToCompassFull(382.5f));
    }

    @Test
    public void valuesScaleAboveEachThousand() {
        // Exactly 1000 stays in W, so a scale step happens only above each thousand.
        assertEquals("1,000 W", UnitUtility.getValueWithUnit(1000f, 0, "W").toString());
        assertEquals("1.5 kW", UnitUtility.getValueWithUnit(1500f, 1, "W").toString());
        assertEquals("2.50 MW", UnitUtility.getValueWithUnit(2500000L, 2, "W").toString());
        assertEquals("3 GW", UnitUtility.getValueWithUnit(3e9f, 0, "W").toString());
        // With false, no scaling happens, so 2e6 cm stays in cm.
        assertEquals("2,000,000 cm", UnitUtility.getValueWithUnit(2e6f, 0, "cm", false).toString());
        // The large-value variant turns 2.5e6 Wh into 2,500 MWh.
        assertEquals("2,500 MWh", UnitUtility.getLargeValueWithUnit(2500000f, 0, "Wh", true).toString());
    }
}
