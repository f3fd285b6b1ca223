/*
 * Holds three separate but identical ordinal-to-case tables for DialogStep. Each one maps PROTOCOL
 * to 1, AGE_CONFIRM to 2 and GUARDIAN_CONFIRM to 3, and any other constant stays 0.
 */
package com.baijiahulian.maodou.dialog;

import kotlin.Metadata;

/**
 * Ordinal lookup tables for "when" branches over {@link PrivateProtocolDialogFragment.DialogStep}.
 */
@Metadata(
   mv = {1, 4, 1},
   bv = {1, 0, 3},
   k = 3
)
public final class PrivateProtocolSwitchMap {
    // Indexed by DialogStep ordinal and created inline, unlike the two tables below.
    public static final int[] $SwitchMap$com$baijiahulian$maodou$dialog$PrivateProtocolDialogFragment$ProtocolStep = new int[PrivateProtocolDialogFragment.DialogStep.values().length];
    // Declared final without a value, which Java allows because the static block assigns it
    // exactly once.
    public static final int[] $SwitchMap$com$baijiahulian$maodou$dialog$PrivateProtocolDialogFragment$ProtocolStep$;
    public static final int[] $SwitchMap$com$baijiahulian$maodou$dialog$PrivateProtocolDialogFragment$ProtocolStep$$;

    static {
        $SwitchMap$com$baijiahulian$maodou$dialog$PrivateProtocolDialogFragment$ProtocolStep[PrivateProtocolDialogFragment.DialogStep.PROTOCOL.ordinal()] = 1;
        $SwitchMap$com$baijiahulian$maodou$dialog$PrivateProtocolDialogFragment$ProtocolStep[PrivateProtocolDialogFragment.DialogStep.AGE_CONFIRM.ordinal()] = 2;
        $SwitchMap$com$baijiahulian$maodou$dialog$PrivateProtocolDialogFragment$ProtocolStep[PrivateProtocolDialogFragment.DialogStep.GUARDIAN_CONFIRM.ordinal()] = 3;
        // The second table is allocated only after the first is filled; until this line runs, the
        // field is still null.
        $SwitchMap$com$baijiahulian$maodou$dialog$PrivateProtocolDialogFragment$ProtocolStep$ = new int[PrivateProtocolDialogFragment.DialogStep.values().length];
        $SwitchMap$com$baijiahulian$maodou$dialog$PrivateProtocolDialogFragment$ProtocolStep$[PrivateProtocolDialogFragment.DialogStep.PROTOCOL.ordinal()] = 1;
        $SwitchMap$com$baijiahulian$maodou$dialog$PrivateProtocolDialogFragment$ProtocolStep$[PrivateProtocolDialogFragment.DialogStep.AGE_CONFIRM.ordinal()] = 2;
        $SwitchMap$com$baijiahulian$maodou$dialog$PrivateProtocolDialogFragment$ProtocolStep$[PrivateProtocolDialogFragment.DialogStep.GUARDIAN_CONFIRM.ordinal()] = 3;
        // The third table follows the same sizing and numbering as the other two, so a step gets
        // the same case number in all three.
        $SwitchMap$com$baijiahulian$maodou$dialog$PrivateProtocolDialogFragment$ProtocolStep$$ = new int[PrivateProtocolDialogFragment.DialogStep.values().length];
        $SwitchMap$com$baijiahulian$maodou$dialog$PrivateProtocolDialogFragment$ProtocolStep$$[PrivateProtocolDialogFragment.DialogStep.PROTOCOL.ordinal()] = 1;
        $SwitchMap$com$baijiahulian$maodou$dialog$PrivateProtocolDialogFragment$ProtocolStep$$[PrivateProtocolDialogFragment.DialogStep.AGE_CONFIRM.ordinal()] = 2;
        $SwitchMap$com$baijiahulian$maodou$dialog$PrivateProtocolDialogFragment$ProtocolStep$$[PrivateProtocolDialogFragment.DialogStep.GUARDIAN_CONFIRM.ordinal()] = 3;
    }
}
