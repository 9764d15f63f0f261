package com.renlelia.qixin.service;

parcelable Contact;
