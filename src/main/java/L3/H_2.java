/*
 * Declares an interface that adds getUnderlyingConstructorDescriptor to the contract it extends
 * and redeclares that contract's accessors, copy, substitution and visitor methods with @Override.
 * No behaviour lives here, and a concrete implementer must supply every one of these methods. The
 * several getOriginal and substitute variants differ only in name and declared return type.
 */
package L3;

import I3.N_2;
import I3.Q_2;
import I3.e0_2;

import java.util.Collection;
import java.util.List;

public interface H_2 extends I3.l_2 {
   I3.d_2 getUnderlyingConstructorDescriptor();

   @Override
   N_2 getDispatchReceiverParameter();

   @Override
   N_2 getExtensionReceiverParameter();

   @Override
   I3.e_2 getConstructedClass();

   @Override
   I3.i_2 getContainingDeclaration();

   @Override
   I3.m_2 getContainingDeclaration_2();

   @Override
   J3.g_2 getAnnotations();

   @Override
   Q_2 getSource();

   @Override
   g4.f_2 getName();

   @Override
   e0_2 getVisibility();

   @Override
   y4.C_2 getReturnType();

   @Override
   List getTypeParameters();

   @Override
   List getValueParameters();

   @Override
   I3.y_2 getModality();

   @Override
   boolean hasSynthesizedParameterNames();

   @Override
   Collection getOverriddenDescriptors();

   @Override
   I3.b_2.a_2 getKind();

   @Override
   boolean isSuspend();

   @Override
   boolean isHiddenToOvercomeSignatureClash();

   @Override
   boolean isHiddenForResolutionEverywhereBesideSupercalls();

   @Override
   boolean isPrimary();

   @Override
   I3.a_2 getOriginal_3();

   @Override
   I3.b_2 getOriginal();

   @Override
   I3.m_2 getOriginal_2();

   @Override
   I3.v_2 getInitialSignatureDescriptor();

   @Override
   I3.v_2 getOriginal_4();

   /**
    * copy is declared to return I3.b_2, not H_2, so a caller that needs this interface back must
    * cast.
    */
   @Override
   I3.b_2 copy(I3.m_2 owner, I3.y_2 modality, e0_2 visibility, I3.b_2.a_2 kind, boolean copyOverrides);

   @Override
   I3.v_2 substitute_2(y4.e0_2 substitutor);

   @Override
   Object getUserData(I3.a_2.a_3 key);

   @Override
   void setOverriddenDescriptors(Collection overriddenDescriptors);

   @Override
   boolean isActual();

   @Override
   boolean isExpect();

   @Override
   boolean isExternal();

   @Override
   boolean isInfix();

   @Override
   boolean isInline();

   @Override
   boolean isOperator();

   @Override
   boolean isTailrec();

   @Override
   I3.v_2.a_2 newCopyBuilder();

   /**
    * The three substitute variants take the same substitutor type and differ only in name and
    * return type.
    */
   @Override
   I3.l_2 substitute(y4.e0_2 substitutor);

   @Override
   I3.n_2 substitute_3(y4.e0_2 substitutor);

   @Override
   Object accept(I3.o_2 visitor, Object data);
}
